/*
 * Forwards a view click, together with a fixed row or item index, to one of three static
 * IndependentPracticeActivity handlers chosen by the action code.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class IndependentPracticeClickListener implements View.OnClickListener {
    public final int action;
    public final IndependentPracticeActivity activity;
    public final int index;

    /**
     * The constructor takes index before action, the reverse of the field order; swapping the two
     * ints still compiles but routes the click wrongly.
     */
    public IndependentPracticeClickListener(IndependentPracticeActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                IndependentPracticeActivity.invokePitchModeClick(activity, index, v);
                break;
            case 1:
                IndependentPracticeActivity.invokeSolfegeRowClick(activity, index, v);
                break;
            default:
                IndependentPracticeActivity.invokeSightModeClick(activity, index, v);
                break;
        }
    }
}
