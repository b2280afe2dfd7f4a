/*
 * Routes TeacherAssignActivity clicks by id: 0 calls onTargetPickClick and any other id calls
 * onAssignClick.
 */
package com.alsanex;

import android.view.View;

public final class TeacherAssignAltClickListener implements View.OnClickListener {
    public final int id;
    public final TeacherAssignActivity activity;

    /**
     * Ids overlap with TeacherAssignClickListener but select different handlers, so a given id is
     * only meaningful together with this class.
     */
    public TeacherAssignAltClickListener(TeacherAssignActivity teacherAssignActivity, int i) {
        this.id = i;
        this.activity = teacherAssignActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                TeacherAssignActivity.onTargetPickClick(this.activity, view);
                return;
            default:
                TeacherAssignActivity.onAssignClick(this.activity, view);
                return;
        }
    }
}
