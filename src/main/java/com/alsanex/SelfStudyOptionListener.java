/*
 * Sends a click to a SelfStudyActivity static handler with the activity and view. Kind 0 goes to
 * onChoiceClick, 1 to onPanelClick and any other kind to onMenuClick.
 */
package com.alsanex;

import android.view.View;

public final class SelfStudyOptionListener implements View.OnClickListener {
    public final SelfStudyActivity activity;
    public final int kind;

    public SelfStudyOptionListener(SelfStudyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                SelfStudyActivity.onChoiceClick(activity, view);
                return;
            case 1:
                SelfStudyActivity.onPanelClick(activity, view);
                return;
            default:
                SelfStudyActivity.onMenuClick(activity, view);
        }
    }
}
