package com.alsanex;

import android.content.DialogInterface;

/**
 * Relays a dialog cancel to one of two handlers picked by id: 0 goes to
 * InstrumentPickerDialog.onCancelled and any other value goes to SelfStudyActivity.onDialogCancel.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int id;
    public final Object target;
    public final Object argument;

    /**
     * target and argument hold a boolean array and a Listener for id 0, or a SelfStudyActivity and
     * a String otherwise; a wrong pair fails with ClassCastException on cancel.
     */
    public DialogCancelListener(Object obj, int i, Object obj2) {
        this.id = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.id != 0) {
            SelfStudyActivity.onDialogCancel((SelfStudyActivity) this.target, (String) this.argument, dialogInterface);
        } else {
            InstrumentPickerDialog.onCancelled((boolean[]) this.target, (InstrumentPickerDialog.Listener) this.argument, dialogInterface);
        }
    }
}
