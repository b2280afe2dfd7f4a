/*
 * Binds a plan JSONObject to a card and routes either a card tap or a menu tap to PlanListActivity
 * with that plan.
 */
package com.alsanex;

import org.json.JSONObject;

public final class PlanListClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final PlanListActivity activity;
    public final JSONObject plan;

    public PlanListClickListener(PlanListActivity activity, JSONObject plan, int type) {
        this.type = type;
        this.activity = activity;
        this.plan = plan;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                PlanListActivity.onPlanCardClick(this.activity, this.plan, view);
                return;
            // Type 0 is the card itself, and all other types go to the menu handler.
            default:
                PlanListActivity.onPlanCardMenuClick(this.activity, this.plan, view);
                return;
        }
    }
}
