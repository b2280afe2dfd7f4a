package com.alsanex;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** SelfStudyActivity 对话框点击监听 */
public final class SelfStudyConfirmClickListener implements View.OnClickListener {
    public final EditText input;
    public final TextView output;
    public final SelfStudyActivity activity;
    public final int index;
    public final Dialog dialog;

    public SelfStudyConfirmClickListener(SelfStudyActivity activity, EditText input, TextView output, int index, Dialog dialog) {
        this.activity = activity;
        this.input = input;
        this.output = output;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Hands every stored field to one handler along with the clicked view. The index is an int
        // copied at construction, so it keeps the value it had then.
        SelfStudyActivity.onInputDialogClick(activity, input, output, index, dialog, view);
    }
}
