/*
 * Dispatches a click to TeacherRecordingActivity with the activity and view: kind 0 to
 * onBackClick, 1 to onBpmUpClick and any other kind to onReRecordClick. The BPM down handler sits
 * in TeacherRecordingActionListener, so BPM changes need both listeners.
 */
package com.alsanex;

import android.view.View;

public final class TeacherRecordingNavListener implements View.OnClickListener {
    public final int kind;
    public final TeacherRecordingActivity activity;

    public TeacherRecordingNavListener(TeacherRecordingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                TeacherRecordingActivity.onBackClick(activity, view);
                return;
            case 1:
                TeacherRecordingActivity.onBpmUpClick(activity, view);
                return;
            default:
                TeacherRecordingActivity.onReRecordClick(activity, view);
        }
    }
}
