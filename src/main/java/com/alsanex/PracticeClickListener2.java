/*
 * Sends clicks to PracticeActivity's back or stop handler: id 0 selects back and any other id
 * selects stop.
 */
package com.alsanex;

import android.view.View;

public final class PracticeClickListener2 implements View.OnClickListener {
    public final int id;
    public final PracticeActivity activity;

    /**
     * The id is fixed here and cannot change, so one instance serves one button role.
     */
    public PracticeClickListener2(PracticeActivity practiceActivity, int i) {
        this.id = i;
        this.activity = practiceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                PracticeActivity.dispatchBackClick(this.activity, view);
                return;
            default:
                PracticeActivity.dispatchStopClick(this.activity, view);
                return;
        }
    }
}
