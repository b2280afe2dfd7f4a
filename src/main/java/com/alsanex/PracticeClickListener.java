/*
 * Routes clicks in IndependentPracticeActivity to one of four handlers by caseIndex: 0 shows the
 * exercise list, 1 runs the practice UI button, 2 handles the main menu click, and any other value
 * runs the pitch practice view. Each handler receives the activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class PracticeClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final IndependentPracticeActivity activity;

    public PracticeClickListener(IndependentPracticeActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                IndependentPracticeActivity.invokeShowExerciseList(this.activity, view);
                break;
            case 1:
                IndependentPracticeActivity.runPracticeUiButton(this.activity, view);
                break;
            case 2:
                IndependentPracticeActivity.invokeMainMenuClick(this.activity, view);
                break;
            default:
                IndependentPracticeActivity.runPitchPracticeView(this.activity, view);
                break;
        }
    }
}
