/*
 * Click listener for one beat in the bar evaluation report. It captures the bar index, beat index,
 * beat count and that beat's result at creation and forwards them, with the clicked view, to
 * BarEvaluationReportActivity.onStage2BeatClick.
 */
package com.alsanex;

import android.view.View;

import com.alsanex.evaluation.BeatEvaluator;

public final class BarEvaluationClickListener implements View.OnClickListener {

    public final BarEvaluationReportActivity activity;
    public final int barIndex;
    public final int beatIndex;
    public final int beatCount;
    public final BeatEvaluator.BeatResult beatResult;

    public BarEvaluationClickListener(BarEvaluationReportActivity barEvaluationReportActivity, int i, int i2, int i3, BeatEvaluator.BeatResult result) {
        this.activity = barEvaluationReportActivity;
        this.barIndex = i;
        this.beatIndex = i2;
        this.beatCount = i3;
        this.beatResult = result;
    }

    @Override
    public final void onClick(View view) {
        // The fields are final, so a listener always reports the beat it was built for, even if
        // the report data changes later.
        BarEvaluationReportActivity.onStage2BeatClick(this.activity, this.barIndex, this.beatIndex, this.beatCount, this.beatResult, view);
    }
}
