/*
 * Wraps five IndependentPracticeActivity steps that act on a PitchMeterView as one Runnable type.
 * The activity and meter view are captured at construction and passed together to the static
 * method that the id selects.
 */
package com.alsanex;

public final class IndependentPracticeMeterRunnable implements Runnable {
    public final int id;
    public final IndependentPracticeActivity activity;
    public final PitchMeterView meterView;

    public IndependentPracticeMeterRunnable(IndependentPracticeActivity independentPracticeActivity, PitchMeterView pitchMeterView, int i) {
        this.id = i;
        this.activity = independentPracticeActivity;
        this.meterView = pitchMeterView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Ids 0 to 3 are listed; 4 and any other value run runPitchPracticeStep.
        switch (this.id) {
            case 0:
                IndependentPracticeActivity.invokeIntervalNoteUpdate(this.activity, this.meterView);
                return;
            case 1:
                IndependentPracticeActivity.invokePitchTimeout(this.activity, this.meterView);
                return;
            case 2:
                IndependentPracticeActivity.invokePitchFlow(this.activity, this.meterView);
                return;
            case 3:
                IndependentPracticeActivity.invokeIntervalNoteFirst(this.activity, this.meterView);
                return;
            default:
                IndependentPracticeActivity.runPitchPracticeStep(this.activity, this.meterView);
                return;
        }
    }
}
