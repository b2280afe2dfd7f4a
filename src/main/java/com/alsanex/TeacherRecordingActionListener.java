/*
 * Sends a click to one of three TeacherRecordingActivity static handlers, chosen by kind, with the
 * activity and the clicked view. Kind 0 goes to onBpmDownClick, 1 to onRecordButtonClick and any
 * other kind to onUploadButtonClick.
 */
package com.alsanex;

import android.view.View;

public final class TeacherRecordingActionListener implements View.OnClickListener {
    public final TeacherRecordingActivity activity;
    public final int kind;

    public TeacherRecordingActionListener(TeacherRecordingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                TeacherRecordingActivity.onBpmDownClick(activity, view);
                return;
            case 1:
                TeacherRecordingActivity.onRecordButtonClick(activity, view);
                return;
            default:
                TeacherRecordingActivity.onUploadButtonClick(activity, view);
        }
    }
}
