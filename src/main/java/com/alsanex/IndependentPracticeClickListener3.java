/*
 * Holds a Runnable and, on click, passes it with the clicked view to a static handler picked by
 * kind.
 */
package com.alsanex;

import android.view.View;

public final class IndependentPracticeClickListener3 implements View.OnClickListener {
    public final Runnable action;
    public final int kind;

    public IndependentPracticeClickListener3(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 and 1 go to IndependentPracticeActivity, and any other kind goes to
        // TeacherWorkbenchActivity, so one class serves both screens.
        switch (kind) {
            case 0:
                IndependentPracticeActivity.callCompactCardTask(view, action);
                return;
            case 1:
                IndependentPracticeActivity.runCardClick(view, action);
                return;
            default:
                TeacherWorkbenchActivity.runActionClick(view, action);
        }
    }
}
