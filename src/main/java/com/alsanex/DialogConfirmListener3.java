/*
 * Dialog listener used by three activities. When a button is pressed, it forwards the activity,
 * two EditText inputs, a view and the dialog arguments to that activity's static custom time
 * signature handler.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogConfirmListener3 implements DialogInterface.OnClickListener {
    public final int kind;

    public final androidx.appcompat.app.AppCompatActivity activity;
    public final EditText firstInput;
    public final EditText secondInput;
    /**
     * Cast to LinearLayout for kind 0 and to TextView for every other kind, so the view passed in
     * must suit the kind.
     */
    public final View targetView;

    public DialogConfirmListener3(androidx.appcompat.app.AppCompatActivity activity, EditText editText, EditText editText2, View view, int i) {
        this.kind = i;
        this.activity = activity;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.targetView = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        View view = this.targetView;
        androidx.appcompat.app.AppCompatActivity activity = this.activity;
        // The inputs are passed as views, not as text, so the handler reads their contents at
        // click time rather than when the listener was built.
        switch (i2) {
            case 0:
                MetronomeActivity.onCustomTimeSigConfirm((MetronomeActivity) activity, this.firstInput, this.secondInput, (LinearLayout) view, dialogInterface, i);
                return;
            case 1:
                RecordRefActivity.relayCustomTimeSig((RecordRefActivity) activity, this.firstInput, this.secondInput, (TextView) view, dialogInterface, i);
                return;
            // 2 and any other kind go to SelfStudyActivity.
            default:
                SelfStudyActivity.applyCustomTimeSig((SelfStudyActivity) activity, this.firstInput, this.secondInput, (TextView) view, dialogInterface, i);
                return;
        }
    }
}
