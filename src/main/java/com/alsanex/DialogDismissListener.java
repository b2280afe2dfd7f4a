/*
 * Forwards a dialog's dismissal to one of two activities, chosen by the kind fixed at
 * construction, and passes along the DialogInterface that was dismissed.
 */
package com.alsanex;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

// Forwards a dialog dismissal to the owning activity; kind selects the handler.
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * Declared as AppCompatActivity, but onDismiss casts it to RecordRefActivity for kind 0 and to
     * SelfStudyActivity for every other kind.
     */
    public final AppCompatActivity activity;

    public DialogDismissListener(AppCompatActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        AppCompatActivity activity = this.activity;
        switch (i) {
            case 0:
                RecordRefActivity.onSheetEditorDismissed((RecordRefActivity) activity, dialogInterface);
                return;
            default:
                SelfStudyActivity.onDialogDismissed((SelfStudyActivity) activity, dialogInterface);
                return;
        }
    }
}
