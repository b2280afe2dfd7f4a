/*
 * Routes a dialog button press, together with the dialog and its which value, to one of two static
 * handlers chosen by kind. The owner and the two stored values go in front of the dialog
 * arguments.
 */
package com.alsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class DialogConfirmListener2 implements DialogInterface.OnClickListener {
    public final Object text;
    public final Object owner;
    public final KeyEvent.Callback activityOrView;
    public final int kind;

    public DialogConfirmListener2(Object owner, KeyEvent.Callback activityOrView, Object text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.activityOrView = activityOrView;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 needs a RunLog owner, an Activity and a String. Every other kind treats both
        // stored values as EditText fields for onCustomTimeSigConfirmed.
        switch (kind) {
            case 0:
                RunLog.onDialogButtonClick((RunLog) owner, (Activity) activityOrView, (String) text, dialog, which);
                return;
            default:
                TeacherRecordingActivity.onCustomTimeSigConfirmed((TeacherRecordingActivity) owner, (EditText) activityOrView, (EditText) text, dialog, which);
        }
    }
}
