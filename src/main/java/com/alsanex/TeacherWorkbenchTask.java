/*
 * Runnable that runs one of three TeacherWorkbenchActivity update routines on the captured
 * activity. Kind 0 runs runFirstUpdate, 1 runs runSecondUpdate, and 2 or any other value runs
 * runThirdUpdate.
 */
package com.alsanex;

public final class TeacherWorkbenchTask implements Runnable {
    public final int kind;

    public final TeacherWorkbenchActivity activity;

    public TeacherWorkbenchTask(TeacherWorkbenchActivity teacherWorkbenchActivity, int i) {
        this.kind = i;
        this.activity = teacherWorkbenchActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TeacherWorkbenchActivity teacherWorkbenchActivity = this.activity;
        switch (i) {
            case 0:
                TeacherWorkbenchActivity.runFirstUpdate(teacherWorkbenchActivity);
                return;
            case 1:
                TeacherWorkbenchActivity.runSecondUpdate(teacherWorkbenchActivity);
                return;
            default:
                TeacherWorkbenchActivity.runThirdUpdate(teacherWorkbenchActivity);
                return;
        }
    }
}
