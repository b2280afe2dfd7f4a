/*
 * Forwards focus changes to one of two activity handlers chosen by id: 0 goes to the
 * DetectSettingsActivity handler, and any other value goes to the LoginActivity one.
 */
package com.alsanex;

import android.view.View;

public final class ActivityFocusListener implements View.OnFocusChangeListener {
    public final int id;
    public final androidx.appcompat.app.c_2 activity;

    /**
     * activity must be the class that the id's branch casts to, or onFocusChange throws
     * ClassCastException.
     */
    public ActivityFocusListener(androidx.appcompat.app.c_2 activity, int i) {
        this.id = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        switch (this.id) {
            case 0:
                DetectSettingsActivity.invokeBpmFocusChange((DetectSettingsActivity) this.activity, view, z);
                return;
            default:
                LoginActivity.handleBoxCodeFocusChange((LoginActivity) this.activity, view, z);
                return;
        }
    }
}
