/*
 * Passes a checkbox change, together with a pair of text inputs, to a static handler. caseIndex 0
 * uses PlanListActivity.toggleRangeFields and any other value uses
 * SelfStudyActivity.toggleInputFields. Both handlers receive the two inputs, the button and its
 * new checked state.
 */
package com.alsanex;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class EditTextToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseIndex;
    public final EditText firstInput;
    public final EditText secondInput;

    public EditTextToggleListener(EditText firstInput, EditText secondInput, int caseIndex) {
        this.caseIndex = caseIndex;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        switch (this.caseIndex) {
            case 0:
                PlanListActivity.toggleRangeFields(this.firstInput, this.secondInput, checkBox, isChecked);
                break;
            default:
                SelfStudyActivity.toggleInputFields(this.firstInput, this.secondInput, checkBox, isChecked);
                break;
        }
    }
}
