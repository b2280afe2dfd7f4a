/*
 * Forwards a dialog click to RecordRefActivity or TeacherStudentsActivity. The activity is stored
 * as AppCompatActivity and the extra argument as Object, and both are cast back according to type.
 * The data field holds a List for type 0, an AlertDialog for type 1 and a String for type 2.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public final class MultiActivityDialogListener implements DialogInterface.OnClickListener {
    // Selects the handler: 0 and 1 go to RecordRefActivity, 2 to TeacherStudentsActivity
    public final int type;
    public final AppCompatActivity activity;
    public final Object data;
    public final int index;

    /**
     * The last argument becomes the type and must be 0 or 1. Any other value falls to the default
     * branch, which casts the activity to TeacherStudentsActivity and throws ClassCastException.
     */
    public MultiActivityDialogListener(RecordRefActivity recordRefActivity, Object obj, int i, int i2) {
        this.type = i2;
        this.activity = recordRefActivity;
        this.data = obj;
        this.index = i;
    }

    /**
     * Fixes type to 2 and stores the string as data for the add confirmation.
     */
    public MultiActivityDialogListener(TeacherStudentsActivity teacherStudentsActivity, int i, String str) {
        this.type = 2;
        this.activity = teacherStudentsActivity;
        this.index = i;
        this.data = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                RecordRefActivity.onSaveToLibraryClick((RecordRefActivity) this.activity, (List) this.data, this.index, dialogInterface, i);
                return;
            case 1:
                RecordRefActivity.onLegacyNoteEditClick((RecordRefActivity) this.activity, (AlertDialog) this.data, this.index, dialogInterface, i);
                return;
            default:
                TeacherStudentsActivity.onConfirmAddClick((TeacherStudentsActivity) this.activity, this.index, (String) this.data, dialogInterface, i);
                return;
        }
    }
}
