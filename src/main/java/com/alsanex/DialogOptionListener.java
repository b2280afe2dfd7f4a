/*
 * Sends clicks on dialog options to one of three handlers, passing the stored Dialog and the
 * clicked view. Kind 0 targets RecordRefActivity and the other kinds target SelfStudyActivity.
 */
package com.alsanex;

import android.app.Dialog;
import android.view.View;

// Click listener for dialog options; kind selects the handler.
public final class DialogOptionListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DialogOptionListener(Dialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                RecordRefActivity.onDialogButtonClick(dialog, view);
                return;
            case 1:
                SelfStudyActivity.lambda$showCustomBpmSearchDialog$33(dialog, view);
                return;
            // Kind 2 and any unlisted kind both reach the lambda$showCustomBpmSearchDialog$36
            // handler.
            default:
                SelfStudyActivity.lambda$showCustomBpmSearchDialog$36(dialog, view);
                return;
        }
    }
}
