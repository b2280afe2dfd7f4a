/*
 * Routes two TeacherClassDetailActivity clicks. Kind 0 opens the assign screen, and any other kind
 * opens the add student dialog.
 */
package com.alsanex;

import android.view.View;

public final class TeacherClassDetailClickListener implements View.OnClickListener {
    public final TeacherClassDetailActivity activity;

    public final int kind;

    public TeacherClassDetailClickListener(TeacherClassDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        TeacherClassDetailActivity activity = this.activity;
        // Any kind value other than 0, negatives included, reaches openAddStudentDialog.
        switch (kind) {
            case 0:
                TeacherClassDetailActivity.openAssignScreen(activity, view);
                return;
            default:
                TeacherClassDetailActivity.openAddStudentDialog(activity, view);
                return;
        }
    }
}
