/*
 * Packs an owner, an int and a target with a kind code so that one Runnable class can later call
 * one of five static methods. The kind fixed at construction picks the method and decides how
 * owner and target are cast; run computes nothing and only unpacks and forwards.
 */
package com.alsanex;

public final class ActivityTaskRunnable2 implements Runnable {
    public final Object owner;

    public final int index;

    public final Object target;

    public final int kind;

    /**
     * Both constructors set the same four fields and differ only in whether the int or the target
     * comes second, so callers may pass either order.
     */
    public ActivityTaskRunnable2(Object owner, int index, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.target = target;
    }

    public ActivityTaskRunnable2(Object owner, Object target, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int index = this.index;
        Object target = this.target;
        Object owner = this.owner;
        // Kinds 0 to 3 are explicit, and every other value, negatives included, falls to the
        // default branch. Owner and target must match the casts of the chosen branch or run throws
        // ClassCastException; kind 3, for example, needs a PasswordResetActivity and a String.
        switch (kind) {
            case 0:
                ApiService.dispatchUploadRecordingSuccess(
                        (ApiService.ApiArrayCallback) owner,
                        (org.json.JSONArray) target,
                        index);
                return;
            case 1:
                IndependentPracticeActivity.invokeIntervalSession(
                        (IndependentPracticeActivity) owner,
                        index,
                        (PitchMeterView) target);
                return;
            case 2:
                IndependentPracticeActivity.callReferenceToneTask(
                        (IndependentPracticeActivity) owner,
                        index,
                        (Runnable) target);
                return;
            case 3:
                PasswordResetActivity.onSendCodeResult(
                        (PasswordResetActivity) owner,
                        index,
                        (String) target);
                return;
            default:
                SelfStudyActivity.updateSelectedButtons(
                        (java.util.Set) owner,
                        index,
                        (android.widget.Button[]) target);
                return;
        }
    }
}
