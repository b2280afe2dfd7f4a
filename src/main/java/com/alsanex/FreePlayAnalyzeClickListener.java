/*
 * Sends a click to FreePlayAnalyzeActivity.onStartClick for kind 0 and to onShareClick for any
 * other kind, passing the stored activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class FreePlayAnalyzeClickListener implements View.OnClickListener {
    public final FreePlayAnalyzeActivity activity;
    public final int kind;

    public FreePlayAnalyzeClickListener(FreePlayAnalyzeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                FreePlayAnalyzeActivity.onStartClick(activity, view);
                return;
            default:
                FreePlayAnalyzeActivity.onShareClick(activity, view);
        }
    }
}
