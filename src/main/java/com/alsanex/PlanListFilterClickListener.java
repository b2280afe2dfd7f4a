/*
 * Captures the widgets and arrays of a plan edit form so that one click can pass them all to
 * PlanListActivity.saveEditedPlan. The listener keeps references, not copies, so saveEditedPlan
 * reads the arrays and inputs as they are when the click happens, and changes made after
 * construction are seen.
 */
package com.alsanex;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public final class PlanListFilterClickListener implements View.OnClickListener {
    public final PlanListActivity activity;
    public final EditText firstInput;
    public final EditText secondInput;
    public final int[] firstValues;
    public final int[] secondValues;
    public final CheckBox checkBox;
    public final EditText thirdInput;
    public final EditText fourthInput;
    public final com.google.android.material.bottomsheet.b_2 bottomSheet;
    public final int index;
    public final EditText fifthInput;
    public final int[] thirdValues;

    /**
     * Argument order matters because several parameters share a type: five EditTexts and three int
     * arrays are stored and forwarded in the same positions. Swapping two of them at the call site
     * still compiles but hands saveEditedPlan the wrong field.
     */
    public PlanListFilterClickListener(PlanListActivity planListActivity, EditText editText, EditText editText2, int[] iArr, int[] iArr2, CheckBox checkBox, EditText editText3, EditText editText4, com.google.android.material.bottomsheet.b_2 bottomSheet, int i, EditText editText5, int[] iArr3) {
        this.activity = planListActivity;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.firstValues = iArr;
        this.secondValues = iArr2;
        this.checkBox = checkBox;
        this.thirdInput = editText3;
        this.fourthInput = editText4;
        this.bottomSheet = bottomSheet;
        this.index = i;
        this.fifthInput = editText5;
        this.thirdValues = iArr3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PlanListActivity.saveEditedPlan(this.activity, this.firstInput, this.secondInput, this.firstValues, this.secondValues, this.checkBox, this.thirdInput, this.fourthInput, this.bottomSheet, this.index, this.fifthInput, this.thirdValues, view);
    }
}
