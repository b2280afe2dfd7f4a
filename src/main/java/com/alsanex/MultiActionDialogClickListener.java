package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public final class MultiActionDialogClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public MultiActionDialogClickListener(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 3 are matched, and 4 or any other value reaches the self-study handler. Mode
        // 1 here and mode 0 of MultiActionClickListener5 call sibling DetectActivity flag handlers
        // with the same argument shape. The self-study pair works the same way.
        switch (mode) {
            case 0:
                PlanActivity.SongListCallback.onDialogItemClick((PlanActivity.SongListCallback) first, (String) second, (Dialog) third, (JSONObject) fourth, view);
                break;
            case 1:
                DetectActivity.onSecondFlagButtonClick((boolean[]) first, (Button) second, (Button) third, (TextView) fourth, view);
                break;
            case 2:
                DetectSettingsActivity.onInputDialogClick((DetectSettingsActivity) first, (EditText) second, (AlertDialog) third, (TextView) fourth, view);
                break;
            case 3:
                // Here first must be an Activity, second the AlertDialog, third a boolean array
                // and fourth the picker's Listener.
                InstrumentPickerDialog.onPickerButtonClick((Activity) first, (AlertDialog) second, (boolean[]) third, (InstrumentPickerDialog.Listener) fourth, view);
                break;
            default:
                SelfStudyActivity.onSecondFlagButtonClick((boolean[]) first, (Button) second, (Button) third, (TextView[]) fourth, view);
                break;
        }
    }
}
