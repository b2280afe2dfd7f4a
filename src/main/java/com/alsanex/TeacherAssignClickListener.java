/*
 * Routes TeacherAssignActivity clicks by id: 0 calls onBackClick and any other id calls
 * onSongPickClick.
 */
package com.alsanex;

import android.view.View;

public final class TeacherAssignClickListener implements View.OnClickListener {
    public final int id;
    public final TeacherAssignActivity activity;

    public TeacherAssignClickListener(TeacherAssignActivity teacherAssignActivity, int i) {
        this.id = i;
        this.activity = teacherAssignActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched; 1 or any other value, including negatives, selects the song pick
        // handler.
        switch (this.id) {
            case 0:
                TeacherAssignActivity.onBackClick(this.activity, view);
                return;
            default:
                TeacherAssignActivity.onSongPickClick(this.activity, view);
                return;
        }
    }
}
