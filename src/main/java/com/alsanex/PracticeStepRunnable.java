/*
 * Defers one of five IndependentPracticeActivity actions that each take a single int step: 0 runs
 * a melody practice step, 1 a melody detection step, 2 the pitch instrument list, 3 an instrument
 * menu selection, and any other index invokeStartListeningYin. Only caseIndex decides which action
 * runs, and step is passed through unchanged.
 */
package com.alsanex;

public final class PracticeStepRunnable implements Runnable {
    public final int caseIndex;
    public final IndependentPracticeActivity activity;
    public final int step;

    public PracticeStepRunnable(IndependentPracticeActivity activity, int step, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                IndependentPracticeActivity.invokeMelodyPracticeStep(this.activity, this.step);
                break;
            case 1:
                IndependentPracticeActivity.invokeMelodyDetectionStep(this.activity, this.step);
                break;
            case 2:
                IndependentPracticeActivity.runPitchInstList(this.activity, this.step);
                break;
            case 3:
                IndependentPracticeActivity.runInstMenuSelection(this.activity, this.step);
                break;
            default:
                IndependentPracticeActivity.invokeStartListeningYin(this.activity, this.step);
                break;
        }
    }
}
