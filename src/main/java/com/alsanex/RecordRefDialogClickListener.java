/*
 * Handles a dialog button press by calling one of two RecordRefActivity static helpers with the
 * stored activity, data object and position, plus the dialog and the pressed button id.
 */
package com.alsanex;

import android.content.DialogInterface;

/** 与 RecordRefActivity 同包，通过静态辅助方法在父 Activity 实例上调用其 lambda 。 */
public final class RecordRefDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RecordRefActivity activity;
    /**
     * Its type depends on action: a List for 0 and an AlertDialog for any other code, and the cast
     * in onClick fails if the two disagree.
     */
    public final Object data;
    public final int position;

    public RecordRefDialogClickListener(RecordRefActivity activity, Object data, int position, int action) {
        this.action = action;
        this.activity = activity;
        this.data = data;
        this.position = position;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                RecordRefActivity.dispatchSaveToLibraryConfirm13(activity, (java.util.List) data, position, dialog, which);
                break;
            default:
                RecordRefActivity.dispatchNoteEditLegacyConfirm72(activity, (android.app.AlertDialog) data, position, dialog, which);
                break;
        }
    }
}
