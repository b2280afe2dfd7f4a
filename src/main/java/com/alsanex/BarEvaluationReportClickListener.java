/*
 * Routes a view click to one of two static BarEvaluationReportActivity handlers, chosen by the
 * action code given at construction.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class BarEvaluationReportClickListener implements View.OnClickListener {
    public final int action;
    public final BarEvaluationReportActivity activity;

    public BarEvaluationReportClickListener(BarEvaluationReportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                BarEvaluationReportActivity.onSetupClick(activity, v);
                break;
            // Every action other than 0, whether 1 or anything else, lands on onActionClick.
            default:
                BarEvaluationReportActivity.onActionClick(activity, v);
                break;
        }
    }
}
