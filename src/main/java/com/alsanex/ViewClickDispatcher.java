/*
 * Sends a view click to one of three activity handlers, passing the list position captured at
 * construction. caseIndex 0 goes to the bar evaluation report, 1 to the progress filter, and any
 * other value to the tuner mode selector.
 */
package com.alsanex;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int caseIndex;
    public final AppCompatActivity activity;
    public final int position;

    public ViewClickDispatcher(AppCompatActivity activity, int position, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The stored activity is cast to the handler's type here, so it must match caseIndex or
        // the click throws.
        switch (this.caseIndex) {
            case 0:
                BarEvaluationReportActivity.onDiagnosisClick((BarEvaluationReportActivity) this.activity, this.position, view);
                break;
            case 1:
                ProgressActivity.setFilterFromClick((ProgressActivity) this.activity, this.position, view);
                break;
            default:
                TunerActivity.selectMode((TunerActivity) this.activity, this.position, view);
                break;
        }
    }
}
