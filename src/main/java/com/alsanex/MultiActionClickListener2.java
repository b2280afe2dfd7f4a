/*
 * Attaches an index and a target object to a click so that one listener class can serve two
 * activities. Kind 0 treats the owner as RecordRefActivity with an AlertDialog target. Any other
 * kind treats it as TeacherStudentsActivity with a String target. The clicked view goes last in
 * both calls.
 */
package com.alsanex;

import android.view.View;

public final class MultiActionClickListener2 implements View.OnClickListener {
    public final androidx.appcompat.app.AppCompatActivity owner;

    public final int index;

    public final Object target;

    public final int kind;

    public MultiActionClickListener2(androidx.appcompat.app.AppCompatActivity owner, int index, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        int index = this.index;
        Object target = this.target;
        androidx.appcompat.app.AppCompatActivity owner = this.owner;
        // A wrong owner or target type for the kind throws ClassCastException at click time, not
        // at construction.
        switch (kind) {
            case 0:
                RecordRefActivity.onDialogOptionClick(
                        (RecordRefActivity) owner,
                        index,
                        (android.app.AlertDialog) target,
                        view);
                return;
            default:
                TeacherStudentsActivity.onParentCodeClick(
                        (TeacherStudentsActivity) owner,
                        index,
                        (String) target,
                        view);
                return;
        }
    }
}
