/*
 * Defers one of three steps on a TeacherRecordingActivity, chosen by kind. Kinds 0 and 1 run the
 * two recording-state methods, and any other value calls finish().
 */
package com.alsanex;

// Runs a TeacherRecordingActivity step; the default kind finishes the activity.
public final class TeacherRecordingRunnable implements Runnable {
    public final int kind;
    public final TeacherRecordingActivity activity;

    public TeacherRecordingRunnable(TeacherRecordingActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TeacherRecordingActivity activity = this.activity;
        switch (i) {
            case 0:
                TeacherRecordingActivity.updateRecordingState(activity);
                return;
            case 1:
                TeacherRecordingActivity.refreshRecordingState(activity);
                return;
            default:
                // Calls the Activity's finish() directly rather than a static handler, closing the
                // screen for every kind except 0 and 1.
                activity.finish();
                return;
        }
    }
}
