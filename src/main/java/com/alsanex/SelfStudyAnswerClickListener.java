/*
 * Captures the question context and shared answer state so that a click can be handed to
 * SelfStudyActivity.onSingleChoiceClick with the clicked view.
 */
package com.alsanex;

import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SelfStudyAnswerClickListener implements android.view.View.OnClickListener {
    public final SelfStudyActivity activity;
    /**
     * Raw List and Set types carry no element type, so the handler alone decides what they
     * contain.
     */
    public final List options;
    public final int index;
    public final boolean[] answered;
    public final Set selected;
    /**
     * The answered and score arrays are held by reference. The handler can update them in place
     * even though the fields are final, while index stays a fixed copy.
     */
    public final int[] score;
    public final List answers;
    public final TextView[] optionViews;
    public final Button[] buttons;

    public SelfStudyAnswerClickListener(SelfStudyActivity activity, ArrayList options, int index, boolean[] answered, HashSet selected,
            int[] score, ArrayList answers, TextView[] optionViews, Button[] buttons) {
        this.activity = activity;
        this.options = options;
        this.index = index;
        this.answered = answered;
        this.selected = selected;
        this.score = score;
        this.answers = answers;
        this.optionViews = optionViews;
        this.buttons = buttons;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        SelfStudyActivity.onSingleChoiceClick(this.activity, this.options, this.index, this.answered, this.selected, this.score, this.answers, this.optionViews, this.buttons, view);
    }
}
