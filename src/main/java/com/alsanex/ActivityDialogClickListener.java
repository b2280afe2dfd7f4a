/*
 * Connects dialog buttons to PrivacyConsent handlers: caseIndex 0 calls onAgreeClick and any other
 * value calls onViewPolicyClick. Each receives the host Activity, the dialog and the pressed
 * button id.
 */
package com.alsanex;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final Activity activity;

    public ActivityDialogClickListener(Activity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        switch (this.caseIndex) {
            case 0:
                PrivacyConsent.onAgreeClick(this.activity, dialogInterface, id);
                break;
            default:
                PrivacyConsent.onViewPolicyClick(this.activity, dialogInterface, id);
                break;
        }
    }
}
