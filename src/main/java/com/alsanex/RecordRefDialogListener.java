/*
 * Dialog button listener for RecordRefActivity. It forwards the dialog and the button index to one
 * of four static relay methods, chosen by the kind given at construction.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class RecordRefDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final RecordRefActivity activity;

    public RecordRefDialogListener(RecordRefActivity recordRefActivity, int i) {
        this.kind = i;
        this.activity = recordRefActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        RecordRefActivity recordRefActivity = this.activity;
        // 0 to 2 map to relayDialogClick, relayScoreTitleSave and relaySheetSaveClicked; 3 and any
        // other value go to dispatchSheetSaveConfirm32.
        switch (i2) {
            case 0:
                RecordRefActivity.relayDialogClick(recordRefActivity, dialogInterface, i);
                return;
            case 1:
                RecordRefActivity.relayScoreTitleSave(recordRefActivity, dialogInterface, i);
                return;
            case 2:
                RecordRefActivity.relaySheetSaveClicked(recordRefActivity, dialogInterface, i);
                return;
            default:
                RecordRefActivity.dispatchSheetSaveConfirm32(recordRefActivity, dialogInterface, i);
                return;
        }
    }
}
