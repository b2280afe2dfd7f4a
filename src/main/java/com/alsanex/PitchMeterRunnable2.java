/*
 * Defers a float reading for a PitchMeterView. Kind 0 sends it to applyMeterValue, and any other
 * kind sends it to updateMeterValue.
 */
package com.alsanex;

// Applies a float value to a pitch meter; kind selects the handler.
public final class PitchMeterRunnable2 implements Runnable {
    public final int kind;
    public final PitchMeterView view;
    /**
     * Captured once at construction, so every run delivers the value as it was when the task was
     * built.
     */
    public final float value;

    public PitchMeterRunnable2(PitchMeterView view, float value, int i) {
        this.kind = i;
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        float value = this.value;
        PitchMeterView view = this.view;
        switch (i) {
            case 0:
                IndependentPracticeActivity.applyMeterValue(view, value);
                return;
            default:
                IndependentPracticeActivity.updateMeterValue(view, value);
                return;
        }
    }
}
