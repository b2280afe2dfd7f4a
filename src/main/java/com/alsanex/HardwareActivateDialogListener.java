/*
 * Forwards a confirm or cancel click of the activation dialog to HardwareActivateActivity, passing
 * the dialog and the which value through unchanged.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class HardwareActivateDialogListener implements DialogInterface.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final HardwareActivateActivity activity;

    public HardwareActivateDialogListener(HardwareActivateActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                HardwareActivateActivity.onActivateDialogConfirm(this.activity, dialogInterface, i);
                return;
            // Only type 0 confirms. Type 1 or any other value takes the cancel path, so a wrong
            // type never confirms.
            default:
                HardwareActivateActivity.onActivateDialogCancel(this.activity, dialogInterface, i);
                return;
        }
    }
}
