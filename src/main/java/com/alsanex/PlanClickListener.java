/*
 * Serves four PlanActivity controls with one listener class. onClick hands the activity and the
 * clicked view to the handler the kind selects.
 */
package com.alsanex;

import android.view.View;

// Click listener for the plan screen; kind selects the handler.
public final class PlanClickListener implements View.OnClickListener {
    public final int kind;
    public final PlanActivity activity;

    public PlanClickListener(PlanActivity planActivity, int i) {
        this.kind = i;
        this.activity = planActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        PlanActivity planActivity = this.activity;
        switch (i) {
            case 0:
                PlanActivity.onActionClick(planActivity, view);
                return;
            case 1:
                PlanActivity.onOptionClick(planActivity, view);
                return;
            case 2:
                PlanActivity.onAdjustClick(planActivity, view);
                return;
            default:
                // Kind 3, and any value outside 0 to 3, reaches the save-plan handler.
                PlanActivity.onSavePlanClicked(planActivity, view);
                return;
        }
    }
}
