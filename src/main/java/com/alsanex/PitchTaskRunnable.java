/*
 * Defers a meter update for one index of an IndependentPracticeActivity. The handler is chosen by
 * which constructor was called, not by a kind parameter.
 */
package com.alsanex;

// Posts a meter update for the given index; the constructor used selects the variant.
public final class PitchTaskRunnable implements Runnable {
    public final int kind;
    public final IndependentPracticeActivity activity;
    public final int index;
    public final PitchMeterView view;

    /**
     * Putting the index before the view gives kind 1, which runs refreshMeterAt.
     */
    public PitchTaskRunnable(IndependentPracticeActivity activity, int index, PitchMeterView view) {
        this.kind = 1;
        this.activity = activity;
        this.index = index;
        this.view = view;
    }

    /**
     * Putting the view before the index gives kind 0, which runs updateMeterAt, so swapping the
     * argument order changes the handler.
     */
    public PitchTaskRunnable(IndependentPracticeActivity activity, PitchMeterView view, int i) {
        this.kind = 0;
        this.activity = activity;
        this.view = view;
        this.index = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        IndependentPracticeActivity activity = this.activity;
        int index = this.index;
        PitchMeterView view = this.view;
        switch (i) {
            case 0:
                IndependentPracticeActivity.updateMeterAt(activity, index, view);
                return;
            default:
                IndependentPracticeActivity.refreshMeterAt(activity, index, view);
                return;
        }
    }
}
