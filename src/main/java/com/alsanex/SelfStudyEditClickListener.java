/*
 * Confirms the self-study edit dialog. A click hands the checkbox, both inputs, both display views
 * and the dialog to SelfStudyActivity.onEditDialogConfirm.
 */
package com.alsanex;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public final class SelfStudyEditClickListener implements android.view.View.OnClickListener {
    public final SelfStudyActivity activity;
    public final CheckBox checkBox;
    public final EditText titleInput;
    public final EditText contentInput;
    public final TextView titleView;
    public final TextView contentView;
    public final Dialog dialog;

    /**
     * The inputs and the display views are kept as separate references, so the handler can read
     * from one pair and write to the other. All references stay fixed for the listener's lifetime.
     */
    public SelfStudyEditClickListener(SelfStudyActivity activity, CheckBox checkBox, EditText titleInput, EditText contentInput,
            TextView titleView, TextView contentView, Dialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.titleInput = titleInput;
        this.contentInput = contentInput;
        this.titleView = titleView;
        this.contentView = contentView;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        SelfStudyActivity.onEditDialogConfirm(this.activity, this.checkBox, this.titleInput, this.contentInput, this.titleView, this.contentView, this.dialog, view);
    }
}
