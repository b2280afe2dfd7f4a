/*
 * Runnable that runs one of three TeacherWorkbenchActivity refresh routines on the captured
 * activity. Kind 0 runs runFirstRefresh, 1 runs runSecondRefresh, and 2 or any other value runs
 * runThirdRefresh.
 */
package com.alsanex;

public final class TeacherWorkbenchRefreshTask implements Runnable {
    public final int kind;

    /**
     * Kept as a strong reference for as long as this task is held.
     */
    public final TeacherWorkbenchActivity activity;

    public TeacherWorkbenchRefreshTask(TeacherWorkbenchActivity teacherWorkbenchActivity, int i) {
        this.kind = i;
        this.activity = teacherWorkbenchActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TeacherWorkbenchActivity teacherWorkbenchActivity = this.activity;
        switch (i) {
            case 0:
                TeacherWorkbenchActivity.runFirstRefresh(teacherWorkbenchActivity);
                return;
            case 1:
                TeacherWorkbenchActivity.runSecondRefresh(teacherWorkbenchActivity);
                return;
            default:
                TeacherWorkbenchActivity.runThirdRefresh(teacherWorkbenchActivity);
                return;
        }
    }
}
