/*
 * Packs the arguments for one deferred call into a Runnable, so a handler on
 * IndependentPracticeActivity or ApiService can run later, for instance when posted to a thread.
 * The fields typed Object and Serializable hold different things depending on type. For the
 * practice cases they hold the activity, the meter view and the int array. For the default case
 * they hold the service, the text and the callback. run casts them back before each call.
 */
package com.alsanex;

import java.io.Serializable;

public final class ActivityTaskRunnable3 implements Runnable {
    // Selects which task runs; cases 0-2 target IndependentPracticeActivity, the rest ApiService
    public final int type;
    public final Object target;
    public final Serializable payload;
    public final int index;
    public final Object extra;
    public final int count;

    /**
     * The caller picks the type and must pass 0, 1 or 2 here. Any other value reaches the default
     * branch, which casts the activity to ApiService and throws ClassCastException.
     */
    public ActivityTaskRunnable3(int index, int count, int type, IndependentPracticeActivity activity, PitchMeterView view, int[] values) {
        this.type = type;
        this.target = activity;
        this.payload = values;
        this.index = index;
        this.extra = view;
        this.count = count;
    }

    /**
     * Fixes type to 1, so this form always runs onPitchMeterStart.
     */
    public ActivityTaskRunnable3(int index, int count, IndependentPracticeActivity activity, PitchMeterView view, int[] values) {
        this.type = 1;
        this.target = activity;
        this.index = index;
        this.payload = values;
        this.extra = view;
        this.count = count;
    }

    /**
     * No case matches type 3, so this form always runs the default ApiService branch with the text
     * and callback.
     */
    public ActivityTaskRunnable3(ApiService service, int index, String text, ApiService.ApiCallback callback, int count) {
        this.type = 3;
        this.target = service;
        this.payload = text;
        this.index = index;
        this.count = count;
        this.extra = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                IndependentPracticeActivity.onMelodyDetectionStep(this.index, this.count, (IndependentPracticeActivity) this.target, (PitchMeterView) this.extra, (int[]) this.payload);
                return;
            case 1:
                IndependentPracticeActivity.onPitchMeterStart(this.index, this.count, (IndependentPracticeActivity) this.target, (PitchMeterView) this.extra, (int[]) this.payload);
                return;
            case 2:
                IndependentPracticeActivity.onMelodyDetectionInvoked(this.index, this.count, (IndependentPracticeActivity) this.target, (PitchMeterView) this.extra, (int[]) this.payload);
                return;
            default:
                ApiService.notifyCallback((ApiService) this.target, this.index, (String) this.payload, (ApiService.ApiCallback) this.extra, this.count);
                return;
        }
    }
}
