/*
 * Forwards a click with a stored index to an IndependentPracticeActivity menu or list handler: 0
 * picks the pitch-mode menu, 1 the main menu, and the index is passed through untouched.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class IndependentPracticeOptionClickListener implements View.OnClickListener {
    public final int action;
    public final IndependentPracticeActivity activity;
    public final int index;

    public IndependentPracticeOptionClickListener(IndependentPracticeActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                IndependentPracticeActivity.runPitchModeMenuItem(activity, index, v);
                break;
            case 1:
                IndependentPracticeActivity.runMainMenuItem(activity, index, v);
                break;
            // Any code other than 0 or 1, such as 2, runs the exercise list handler.
            default:
                IndependentPracticeActivity.runExerciseListItem(activity, index, v);
                break;
        }
    }
}
