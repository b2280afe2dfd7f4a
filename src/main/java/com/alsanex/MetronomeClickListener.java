/*
 * Click listener for the two BPM step buttons of MetronomeActivity. Kind 0 calls the decrease
 * handler and any other kind calls the increase handler, each with the activity and the clicked
 * view.
 */
package com.alsanex;

import android.view.View;

public final class MetronomeClickListener implements View.OnClickListener {
    public final int kind;

    public final MetronomeActivity activity;

    public MetronomeClickListener(MetronomeActivity metronomeActivity, int i) {
        this.kind = i;
        this.activity = metronomeActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        MetronomeActivity metronomeActivity = this.activity;
        switch (i) {
            case 0:
                MetronomeActivity.onBpmDecreaseClick(metronomeActivity, view);
                return;
            default:
                MetronomeActivity.onBpmIncreaseClick(metronomeActivity, view);
                return;
        }
    }
}
