package com.alsanex;

import android.view.View;

/** TeacherWorkbenchActivity 点击监听 */
public final class TeacherWorkbenchClickListener implements View.OnClickListener {
    public final int mode;
    public final TeacherWorkbenchActivity activity;

    public TeacherWorkbenchClickListener(TeacherWorkbenchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any nonzero value reaches onSecondButtonClick, so an unexpected mode still triggers a
        // handler rather than being ignored.
        switch (mode) {
            case 0:
                TeacherWorkbenchActivity.onFirstButtonClick(activity, view);
                break;
            default:
                TeacherWorkbenchActivity.onSecondButtonClick(activity, view);
                break;
        }
    }
}
