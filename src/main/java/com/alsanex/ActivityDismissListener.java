/*
 * Forwards a dialog dismissal to one of two activities. caseIndex 0 casts the activity to
 * DetectSettingsActivity and calls invokeCustomTimeSigDismiss, and any other value casts it to
 * SelfStudyActivity and calls onDialogDismiss. The activity must match the index, or the cast
 * fails when the dialog is dismissed.
 */
package com.alsanex;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int caseIndex;
    public final AppCompatActivity activity;

    public ActivityDismissListener(AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.caseIndex) {
            case 0:
                ((DetectSettingsActivity) this.activity).onTimeSigDialogDismiss(dialogInterface);
                break;
            default:
                SelfStudyActivity.onDialogDismiss((SelfStudyActivity) this.activity, dialogInterface);
                break;
        }
    }
}
