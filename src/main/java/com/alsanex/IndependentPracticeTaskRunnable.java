/*
 * Stores an IndependentPracticeActivity, three ints and one object so that a practice step can run
 * later. Kind chooses between the interval flow step and the pitch detection result task.
 */
package com.alsanex;

public final class IndependentPracticeTaskRunnable implements Runnable {
    public final int kind;

    public final IndependentPracticeActivity activity;

    public final int first;

    public final Object payload;

    public final int second;

    public final int third;

    public IndependentPracticeTaskRunnable(IndependentPracticeActivity activity, int first, Object payload, int second, int third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.payload = payload;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int first = this.first;
        IndependentPracticeActivity activity = this.activity;
        int third = this.third;
        int second = this.second;
        Object payload = this.payload;
        // Both branches pass first right after the activity, but the payload position differs.
        // Kind 0 puts second before the PitchMeterView payload, while any other kind passes the
        // String payload before second. A PitchMeterView sent with a kind other than 0 throws
        // ClassCastException.
        switch (kind) {
            case 0:
                IndependentPracticeActivity.runIntervalFlowStep(
                        activity,
                        first,
                        second,
                        (PitchMeterView) payload,
                        third);
                return;
            default:
                IndependentPracticeActivity.callPitchDetectionResultTask(
                        activity,
                        first,
                        (String) payload,
                        second,
                        third);
                return;
        }
    }
}
