/*
 * Sends clicks from several IndependentPracticeActivity views to one of four static handlers on
 * that activity, chosen by the kind set at construction.
 */
package com.alsanex;

import android.view.View;

public final class IndependentPracticeClickListener2 implements View.OnClickListener {
    public final IndependentPracticeActivity activity;

    public final int kind;

    public IndependentPracticeClickListener2(IndependentPracticeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        IndependentPracticeActivity activity = this.activity;
        // Kinds 0, 1 and 2 are explicit, and any other value, such as 3, reaches runMainMenuClick.
        // The view is forwarded unchanged in every branch.
        switch (kind) {
            case 0:
                IndependentPracticeActivity.invokePracticeUiClick(activity, view);
                return;
            case 1:
                IndependentPracticeActivity.runPracticeUiSwitch(activity, view);
                return;
            case 2:
                IndependentPracticeActivity.runInstrumentMatchClick(activity, view);
                return;
            default:
                IndependentPracticeActivity.runMainMenuClick(activity, view);
                return;
        }
    }
}
