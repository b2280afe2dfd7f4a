/*
 * Captures the arguments for an interval-detection call on IndependentPracticeActivity so it can
 * run later as a Runnable. Both constructors take the same values. Which overload the caller uses,
 * not a type argument, decides between the flow and the step handler.
 */
package com.alsanex;

public final class IndependentPracticeMeterRunnable2 implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final IndependentPracticeActivity activity;
    public final int noteIndex;
    public final int targetNote;
    public final PitchMeterView meterView;
    public final int attempt;

    /**
     * The parameter order int, int, PitchMeterView selects type 0, the detection flow.
     */
    public IndependentPracticeMeterRunnable2(IndependentPracticeActivity activity, int noteIndex, int targetNote, PitchMeterView meterView, int attempt) {
        this.type = 0;
        this.activity = activity;
        this.noteIndex = noteIndex;
        this.targetNote = targetNote;
        this.meterView = meterView;
        this.attempt = attempt;
    }

    /**
     * The parameter order int, PitchMeterView, int selects type 1, the detection step. Swapping
     * the two middle arguments changes which handler runs, so callers must keep this order.
     */
    public IndependentPracticeMeterRunnable2(IndependentPracticeActivity activity, int noteIndex, PitchMeterView meterView, int targetNote, int attempt) {
        this.type = 1;
        this.activity = activity;
        this.noteIndex = noteIndex;
        this.meterView = meterView;
        this.targetNote = targetNote;
        this.attempt = attempt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches pass the fields in the same order, whichever constructor filled them.
        switch (this.type) {
            case 0:
                IndependentPracticeActivity.onIntervalDetectionFlow(this.activity, this.noteIndex, this.targetNote, this.meterView, this.attempt);
                return;
            default:
                IndependentPracticeActivity.onIntervalDetectionStep(this.activity, this.noteIndex, this.targetNote, this.meterView, this.attempt);
                return;
        }
    }
}
