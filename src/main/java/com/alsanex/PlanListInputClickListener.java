/*
 * Same shape as PlanListActionClickListener with a different pair of helpers: action 0 calls
 * subtractTenBpm and any other code calls incrementBpmSheet. Each helper receives the stored
 * EditText and TextView plus the clicked view.
 */
package com.alsanex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** 静态点击转发。 */
public final class PlanListInputClickListener implements View.OnClickListener {
    public final int action;
    public final PlanListActivity activity;
    public final EditText input;
    public final TextView label;

    /**
     * The listener holds these view references for as long as it stays registered, and action is
     * the last argument.
     */
    public PlanListInputClickListener(PlanListActivity activity, EditText input, TextView label, int action) {
        this.action = action;
        this.activity = activity;
        this.input = input;
        this.label = label;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                com.alsanex.PlanListActivity.subtractTenBpm(activity, input, label, v);
                break;
            default:
                com.alsanex.PlanListActivity.incrementBpmSheet(activity, input, label, v);
                break;
        }
    }
}
