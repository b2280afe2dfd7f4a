/*
 * Sends a click to a PlanActivity static handler with the activity and view. Kind 0 goes to
 * onPickAudioClicked, 1 to onDecreaseTimesClicked and any other kind to onShowTimePickerClicked.
 */
package com.alsanex;

import android.view.View;

public final class PlanClickListener2 implements View.OnClickListener {
    public final PlanActivity activity;
    public final int kind;

    public PlanClickListener2(PlanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                PlanActivity.onPickAudioClicked(activity, view);
                return;
            case 1:
                PlanActivity.onDecreaseTimesClicked(activity, view);
                return;
            default:
                PlanActivity.onShowTimePickerClicked(activity, view);
        }
    }
}
