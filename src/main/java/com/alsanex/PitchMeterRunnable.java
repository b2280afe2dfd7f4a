/*
 * Puts two unrelated deferred calls behind one Runnable. The first constructor feeds melody
 * detection in IndependentPracticeActivity with a PitchMeterView and an int array. The second
 * always sets caseIndex 2 and forwards an add-student-to-class request to ApiService. The fields
 * are typed Object and Serializable so both shapes fit, and run casts them back according to
 * caseIndex.
 */
package com.alsanex;

import java.io.Serializable;

public final class PitchMeterRunnable implements Runnable {
    public final int caseIndex;
    public final Object target;
    public final Serializable values;
    public final int first;
    public final Object view;
    public final int second;

    public PitchMeterRunnable(int first, int second, int caseIndex, IndependentPracticeActivity target, PitchMeterView view, int[] values) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.values = values;
        this.first = first;
        this.view = view;
        this.second = second;
    }

    public PitchMeterRunnable(ApiService target, int first, String values, ApiService.ApiCallback view, int second) {
        // Fixed at 2 so that run takes the default branch. Here values holds a String and view
        // holds the ApiCallback, which matches the casts there.
        this.caseIndex = 2;
        this.target = target;
        this.values = values;
        this.first = first;
        this.second = second;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                IndependentPracticeActivity.runMelodyDetectionStep(this.first, this.second, (IndependentPracticeActivity) this.target, (PitchMeterView) this.view, (int[]) this.values);
                break;
            case 1:
                IndependentPracticeActivity.invokeMelodyDetection(this.first, this.second, (IndependentPracticeActivity) this.target, (PitchMeterView) this.view, (int[]) this.values);
                break;
            default:
                ApiService.dispatchAddStudentToClass((ApiService) this.target, this.first, (String) this.values, (ApiService.ApiCallback) this.view, this.second);
                break;
        }
    }
}
