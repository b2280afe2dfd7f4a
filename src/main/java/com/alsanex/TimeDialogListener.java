/*
 * Dialog listener whose two constructors each fix the kind themselves. The int-array and
 * TimePicker form sets kind 0 and forwards to PlanListActivity.applyPickedTime; the
 * RecordRefActivity form sets kind 1 and forwards to dispatchKeyPickerConfirm10. The generic
 * fields hold different types for each kind and are cast back in onClick.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

public final class TimeDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;
    public final Object primary;
    public final Object secondary;
    public final TextView textView;

    /**
     * For this kind, primary holds the String array and secondary holds a single String.
     */
    public TimeDialogListener(RecordRefActivity recordRefActivity, String[] strArr, TextView textView, String str) {
        this.kind = 1;
        this.target = recordRefActivity;
        this.primary = strArr;
        this.textView = textView;
        this.secondary = str;
    }

    /**
     * The two int arrays are stored by reference, so whatever the handler writes into them is
     * visible to any caller holding the same arrays.
     */
    public TimeDialogListener(int[] iArr, TimePicker timePicker, int[] iArr2, TextView textView) {
        this.kind = 0;
        this.target = iArr;
        this.primary = timePicker;
        this.secondary = iArr2;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.secondary;
        int i2 = this.kind;
        Object obj2 = this.primary;
        Object obj3 = this.target;
        switch (i2) {
            case 0:
                PlanListActivity.applyPickedTime((int[]) obj3, (TimePicker) obj2, (int[]) obj, this.textView, dialogInterface, i);
                return;
            default:
                RecordRefActivity.dispatchKeyPickerConfirm10((RecordRefActivity) obj3, (String[]) obj2, this.textView, (String) obj, dialogInterface, i);
                return;
        }
    }
}
