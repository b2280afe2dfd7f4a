/*
 * Forwards a click to FreePlayAnalyzeActivity with the stored activity and the clicked view: to
 * onStopClick for kind 0 and to onResetClick for any other kind.
 */
package com.alsanex;

import android.view.View;

public final class StopAgainClickListener implements View.OnClickListener {
    public final FreePlayAnalyzeActivity activity;
    public final int kind;

    public StopAgainClickListener(FreePlayAnalyzeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                FreePlayAnalyzeActivity.onStopClick(activity, view);
                return;
            default:
                FreePlayAnalyzeActivity.onResetClick(activity, view);
        }
    }
}
