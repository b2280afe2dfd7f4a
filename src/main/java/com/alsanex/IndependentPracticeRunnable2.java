/*
 * Delays one of three calls that each need an owner, a payload, an int and an extra object. The
 * payload is typed Serializable so that a String, a String array or an int array can share one
 * field. The branch for kind casts it back.
 */
package com.alsanex;

import java.io.Serializable;

public final class IndependentPracticeRunnable2 implements Runnable {
    public final Object owner;

    public final Serializable payload;

    public final int index;

    public final Object extra;

    public final int kind;

    public IndependentPracticeRunnable2(Object owner, Serializable payload, int index, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int index = this.index;
        Object extra = this.extra;
        Serializable payload = this.payload;
        Object owner = this.owner;
        // Kind 0 expects a TeacherClassesActivity$1 owner with a String payload and a String
        // extra. Kind 1 expects a String array payload and an int array extra. Any other kind
        // expects an int array payload and a PitchMeterView extra.
        switch (kind) {
            case 0:
                TeacherClassesActivity$1.handleCreateSuccess(
                        (TeacherClassesActivity$1) owner,
                        (String) payload,
                        index,
                        (String) extra);
                return;
            case 1:
                IndependentPracticeActivity.invokeIntervalPractice(
                        (IndependentPracticeActivity) owner,
                        (String[]) payload,
                        index,
                        (int[]) extra);
                return;
            default:
                // The argument order differs here: the index goes first and the payload last.
                IndependentPracticeActivity.runMelodySession(
                        index,
                        (IndependentPracticeActivity) owner,
                        (PitchMeterView) extra,
                        (int[]) payload);
                return;
        }
    }
}
