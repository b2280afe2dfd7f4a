/*
 * Dialog listener for SettingsActivity account actions that carries a UserManager along with the
 * activity. Kind 0 runs onDeleteAccountPasswordStep and any other kind runs confirmLogout, each
 * with the dialog and the button index.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final SettingsActivity activity;
    /**
     * Captured at construction, so the handler uses the instance the dialog was built with rather
     * than looking one up at click time.
     */
    public final UserManager userManager;

    public SettingsDialogListener(SettingsActivity settingsActivity, UserManager userManager, int i) {
        this.kind = i;
        this.activity = settingsActivity;
        this.userManager = userManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        UserManager userManager = this.userManager;
        SettingsActivity settingsActivity = this.activity;
        switch (i2) {
            case 0:
                SettingsActivity.onDeleteAccountPasswordStep(settingsActivity, userManager, dialogInterface, i);
                return;
            default:
                SettingsActivity.confirmLogout(settingsActivity, userManager, dialogInterface, i);
                return;
        }
    }
}
