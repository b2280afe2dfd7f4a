/*
 * Handles the edit and delete buttons in a plan's bottom sheet. A click passes PlanListActivity
 * the sheet and the plan JSONObject, so the handler can act on both.
 */
package com.alsanex;

import org.json.JSONObject;

public final class PlanListBottomSheetClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final PlanListActivity activity;
    public final com.google.android.material.bottomsheet.b_2 sheet;
    public final JSONObject plan;

    public PlanListBottomSheetClickListener(PlanListActivity activity, com.google.android.material.bottomsheet.b_2 sheet, JSONObject plan, int type) {
        this.type = type;
        this.activity = activity;
        this.sheet = sheet;
        this.plan = plan;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                PlanListActivity.onPlanEditClick(this.activity, this.sheet, this.plan, view);
                return;
            // Type 0 edits and any other value deletes, so a wrong type here leads to deletion
            // rather than an error.
            default:
                PlanListActivity.onPlanDeleteClick(this.activity, this.sheet, this.plan, view);
                return;
        }
    }
}
