/*
 * Routes a click on either of two views to DetectActivity. Kind 0 cancels the countdown, and any
 * other kind stops realtime detection and exits.
 */
package com.alsanex;

import android.view.View;

public final class DetectClickListener implements View.OnClickListener {
    public final int kind;

    public final DetectActivity activity;

    public DetectClickListener(DetectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        DetectActivity activity = this.activity;
        // The clicked view is passed through unchanged to whichever method kind selects.
        switch (kind) {
            case 0:
                DetectActivity.onCancelCountdownClicked(activity, view);
                return;
            default:
                DetectActivity.stopRealtimeAndExit(activity, view);
                return;
        }
    }
}
