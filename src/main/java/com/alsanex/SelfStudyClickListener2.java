/*
 * Routes a click to one of six SelfStudyActivity static handlers chosen by kind, passing the
 * activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class SelfStudyClickListener2 implements View.OnClickListener {
    public final SelfStudyActivity activity;
    public final int kind;

    public SelfStudyClickListener2(SelfStudyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 to 4 name their handlers directly. Any other value, negatives included, goes to
        // onEntryClick.
        switch (kind) {
            case 0:
                SelfStudyActivity.onActionClick(activity, view);
                return;
            case 1:
                SelfStudyActivity.onOptionClick(activity, view);
                return;
            case 2:
                SelfStudyActivity.onControlClick(activity, view);
                return;
            case 3:
                SelfStudyActivity.onItemClick(activity, view);
                return;
            case 4:
                SelfStudyActivity.onButtonClick(activity, view);
                return;
            default:
                SelfStudyActivity.onEntryClick(activity, view);
        }
    }
}
