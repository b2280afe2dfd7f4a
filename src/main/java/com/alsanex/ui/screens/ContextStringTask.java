/*
 * Runnable that stores a target and a string and, when run, passes both to one of two static
 * functions chosen by kind.
 */
package com.alsanex.ui.screens;

import android.content.Context;

import com.alsanex.v2.engine.TeacherReferenceRecorder;

public final class ContextStringTask
implements Runnable {
    public final int kind;
    public final Object target;
    public final String value;

    public ContextStringTask(Object target, String value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String value = this.value;
        Object target = this.target;
        // Kind 0 casts target to Context for pushInstrumentNow. Any other kind casts it to
        // TeacherReferenceRecorder, so a mismatched target fails with ClassCastException only at
        // run time.
        switch (kind) {
            default: {
                TeacherReferenceRecorder.invokeAnalysis((TeacherReferenceRecorder)target, value);
                return;
            }
            case 0:
        }
        学生乐器.pushInstrumentNow((Context)target, value);
    }
}
