/*
 * Routes a click to a PlanListActivity BPM helper, passing along the EditText and TextView given
 * at construction: action 0 calls decrementBpmSheet, and any other code calls addTenBpm.
 */
package com.alsanex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** 静态点击转发。 */
public final class PlanListActionClickListener implements View.OnClickListener {
    public final int action;
    public final PlanListActivity activity;
    public final EditText input;
    public final TextView label;

    /**
     * The two view arguments reach the helper in the same order they are given here, and action
     * comes last.
     */
    public PlanListActionClickListener(PlanListActivity activity, EditText input, TextView label, int action) {
        this.action = action;
        this.activity = activity;
        this.input = input;
        this.label = label;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                com.alsanex.PlanListActivity.decrementBpmSheet(activity, input, label, v);
                break;
            default:
                com.alsanex.PlanListActivity.addTenBpm(activity, input, label, v);
                break;
        }
    }
}
