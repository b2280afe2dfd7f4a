/*
 * Defers one of two calls that each take three ints, an activity, a view and one extra value. The
 * constructor fixes the kind: the DetectActivity form sets 0 and the IndependentPracticeActivity
 * form sets 1. run() then casts the shared fields back to the types each handler needs.
 */
package com.alsanex;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class PracticeDispatchTask implements Runnable {
    public final AppCompatActivity activity;
    public final int startValue;
    public final int endValue;
    public final Object extra;
    public final View view;
    public final int stepValue;
    public final int kind;

    public PracticeDispatchTask(DetectActivity activity, Button button, int startValue, int endValue, int stepValue, TextView textView) {
        kind = 0;
        this.activity = activity;
        this.view = button;
        this.startValue = startValue;
        this.endValue = endValue;
        this.stepValue = stepValue;
        this.extra = textView;
    }

    /**
     * Here the three ints come first. The same order is passed on to runMelodyDetectionTick.
     */
    public PracticeDispatchTask(int startValue, int endValue, int stepValue, IndependentPracticeActivity activity, PitchMeterView view, int[] extra) {
        kind = 1;
        this.activity = activity;
        this.startValue = startValue;
        this.view = view;
        this.endValue = endValue;
        this.extra = extra;
        this.stepValue = stepValue;
    }

    @Override
    public void run() {
        // Kind is set only by the constructors, so each branch gets the types its constructor
        // stored, and the casts match.
        switch (kind) {
            case 0:
                DetectActivity.showRhythmAccuracyResult((DetectActivity) activity, (Button) view, startValue, endValue, stepValue, (TextView) extra);
                return;
            default:
                IndependentPracticeActivity.runMelodyDetectionTick(startValue, endValue, stepValue,
                        (IndependentPracticeActivity) activity, (PitchMeterView) view, (int[]) extra);
        }
    }
}
