/*
 * Forwards a dialog click to HardwareActivateActivity. The dialog and the clicked position are
 * passed through unchanged so the handler receives both.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class HardwareActivateConfirmListener implements DialogInterface.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final HardwareActivateActivity activity;

    public HardwareActivateConfirmListener(HardwareActivateActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                HardwareActivateActivity.onRoleSelected(this.activity, dialogInterface, i);
                return;
            // Every type other than 0, not only 1, calls the cancel handler.
            default:
                HardwareActivateActivity.onRoleDialogCancel(this.activity, dialogInterface, i);
                return;
        }
    }
}
