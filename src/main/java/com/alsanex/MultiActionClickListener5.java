package com.alsanex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class MultiActionClickListener5 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    /**
     * Fixes mode 1 and stores the arguments out of parameter order: the values go in third, the
     * label in fourth and the button in second. That is exactly how case 1 reads them back.
     */
    public MultiActionClickListener5(DetectActivity activity, int[] values, TextView label, Button button) {
        this.mode = 1;
        this.first = activity;
        this.third = values;
        this.fourth = label;
        this.second = button;
    }

    public MultiActionClickListener5(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 through 4 are matched, and 5 or any other value reaches the settings handler.
        // Modes 0 and 4 both take a flag array and two buttons. They differ in whether the last
        // slot is one TextView or an array of them.
        switch (mode) {
            case 0:
                DetectActivity.onFirstFlagButtonClick((boolean[]) first, (Button) second, (Button) third, (TextView) fourth, view);
                break;
            case 1:
                DetectActivity.onCounterButtonClick((DetectActivity) first, (int[]) third, (TextView) fourth, (Button) second, view);
                break;
            case 2:
                // The long array here and the int arrays in mode 3 are passed by reference, so the
                // handler sees, and can change, the same array the caller keeps.
                PlanListActivity.onInputClick((PlanListActivity) first, (long[]) second, (EditText) third, (TextView) fourth, view);
                break;
            case 3:
                PlanListActivity.onSelectionClick((PlanListActivity) first, (int[]) second, (int[]) third, (TextView) fourth, view);
                break;
            case 4:
                SelfStudyActivity.onFirstFlagButtonClick((boolean[]) first, (Button) second, (Button) third, (TextView[]) fourth, view);
                break;
            default:
                SettingsActivity.onUserInputDialogClick((SettingsActivity) first, (EditText) second, (UserManager) third, (AlertDialog) fourth, view);
                break;
        }
    }
}
