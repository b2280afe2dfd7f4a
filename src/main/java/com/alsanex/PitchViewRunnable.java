/*
 * Defers one of two meter updates for an IndependentPracticeActivity, passing both the activity
 * and the PitchMeterView to the handler.
 */
package com.alsanex;

// Updates a pitch meter of IndependentPracticeActivity; kind selects the handler.
public final class PitchViewRunnable implements Runnable {
    public final int kind;
    public final IndependentPracticeActivity activity;
    /**
     * The same view is passed on every run, and the task holds no reading of its own.
     */
    public final PitchMeterView view;

    public PitchViewRunnable(IndependentPracticeActivity activity, PitchMeterView view, int i) {
        // Kind 0 selects updateMeter, and any other value selects refreshMeter.
        this.kind = i;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        int i = this.kind;
        PitchMeterView view = this.view;
        IndependentPracticeActivity activity = this.activity;
        switch (i) {
            case 0:
                IndependentPracticeActivity.updateMeter(activity, view);
                return;
            default:
                IndependentPracticeActivity.refreshMeter(activity, view);
                return;
        }
    }
}
