/*
 * Handles the confirm button in six different dialogs, picking the handler by caseIndex and
 * passing along an input view, an owner and one extra value. Three constructors fill the same
 * fields. The first takes any caseIndex with an activity owner and an EditText. The second fixes
 * case 2, where owner is an int array and extra a Spinner. The third fixes case 4 with a plain
 * TextView. onClick casts the fields back to the types each handler expects.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    /**
     * Typed TextView so that case 4 can hold a non-editable view. Every other case casts it to
     * EditText.
     */
    public final TextView textView;
    public final Object owner;
    public final Object extra;

    /**
     * Callers of this constructor use caseIndex 0, 1 or 3, or any other value for the
     * delete-account default. extra must then be a String, SharedPreferences, String or
     * UserManager respectively, or the cast in onClick fails.
     */
    public DialogConfirmListener(AppCompatActivity owner, EditText textView, Object extra, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.textView = textView;
        this.extra = extra;
    }

    public DialogConfirmListener(EditText textView, int[] owner, Spinner extra) {
        this.caseIndex = 2;
        this.textView = textView;
        this.owner = owner;
        this.extra = extra;
    }

    public DialogConfirmListener(RecordRefActivity owner, String extra, TextView textView) {
        this.caseIndex = 4;
        this.owner = owner;
        this.extra = extra;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        switch (this.caseIndex) {
            case 0:
                HomeActivity.onSyncConfirmed((HomeActivity) this.owner, (EditText) this.textView, (String) this.extra, dialogInterface, id);
                break;
            case 1:
                LoginActivity.handleBoxIpConfirm((LoginActivity) this.owner, (EditText) this.textView, (SharedPreferences) this.extra, dialogInterface, id);
                break;
            case 2:
                PlanListActivity.applyCustomTimeSig((EditText) this.textView, (int[]) this.owner, (Spinner) this.extra, dialogInterface, id);
                break;
            case 3:
                RecordRefActivity.dispatchScoreTitleSave((RecordRefActivity) this.owner, (EditText) this.textView, (String) this.extra, dialogInterface, id);
                break;
            case 4:
                RecordRefActivity.onTextChoiceConfirmed((RecordRefActivity) this.owner, (String) this.extra, this.textView, dialogInterface, id);
                break;
            default:
                SettingsActivity.confirmDeleteAccount((SettingsActivity) this.owner, (EditText) this.textView, (UserManager) this.extra, dialogInterface, id);
                break;
        }
    }
}
