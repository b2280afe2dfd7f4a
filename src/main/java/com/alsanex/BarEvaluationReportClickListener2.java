/*
 * Forwards a click to BarEvaluationReportActivity together with the MeasureResult captured when
 * the listener was built. Each button therefore acts on its own measure without looking it up
 * again.
 */
package com.alsanex;

import com.alsanex.evaluation.MeasureEvaluator;

public final class BarEvaluationReportClickListener2 implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final BarEvaluationReportActivity activity;
    public final MeasureEvaluator.MeasureResult result;

    public BarEvaluationReportClickListener2(BarEvaluationReportActivity activity, MeasureEvaluator.MeasureResult result, int type) {
        this.type = type;
        this.activity = activity;
        this.result = result;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                BarEvaluationReportActivity.onShowAllClick(this.activity, this.result, view);
                return;
            // Type 0 shows all, while 1 and every other type show the single result.
            default:
                BarEvaluationReportActivity.onShowResultClick(this.activity, this.result, view);
                return;
        }
    }
}
