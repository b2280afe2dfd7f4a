/*
 * Wraps a Runnable as a click listener, passing both the clicked view and the Runnable to a static
 * handler that decides how to run it. caseIndex 0 uses HomeActivity.runOnCardClick, 1 uses
 * IndependentPracticeActivity.invokeButtonAction, and any other value uses
 * IndependentPracticeActivity.dispatchClick.
 */
package com.alsanex;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final Runnable runnable;

    public RunnableClickListener(int caseIndex, Runnable runnable) {
        this.caseIndex = caseIndex;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                HomeActivity.runOnCardClick(view, this.runnable);
                break;
            case 1:
                IndependentPracticeActivity.invokeButtonAction(view, this.runnable);
                break;
            default:
                IndependentPracticeActivity.dispatchClick(view, this.runnable);
                break;
        }
    }
}
