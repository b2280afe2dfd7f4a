/*
 * Binds a RecordRefActivity click to an index, so that a listener per item can forward its
 * position to one of three handlers chosen by id.
 */
package com.alsanex;

import android.view.View;

public final class RecordRefPositionClickListener implements View.OnClickListener {
    public final int id;
    public final int index;
    public final RecordRefActivity activity;

    /**
     * The first int is the index and the second is the id, the reverse of the field order, so (5,
     * 2) calls onDeleteConfirmClick with index 5.
     */
    public RecordRefPositionClickListener(RecordRefActivity recordRefActivity, int i, int i2) {
        this.id = i2;
        this.activity = recordRefActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                RecordRefActivity.dispatchShowNoteEditPanel(this.activity, this.index, view);
                return;
            case 1:
                RecordRefActivity.dispatchSheetEditorOnClick16(this.activity, this.index, view);
                return;
            default:
                RecordRefActivity.onDeleteConfirmClick(this.activity, this.index, view);
                return;
        }
    }
}
