/*
 * A second click router for RecordRefActivity, mapping ids 0 to 7 and a default onto nine static
 * handlers, from note panel relays to delete confirmation. The same id means a different handler
 * here than in RecordRefActionClickListener: id 2 calls revertNoteEdits here but
 * dispatchNotePanelClick54 there.
 */
package com.alsanex;

import android.view.View;

public final class RecordRefClickListener implements View.OnClickListener {
    public final int id;
    public final RecordRefActivity activity;

    public RecordRefClickListener(RecordRefActivity recordRefActivity, int i) {
        this.id = i;
        this.activity = recordRefActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                RecordRefActivity.relayNotePanelClickOne(this.activity, view);
                return;
            case 1:
                RecordRefActivity.relayNotePanelClickThree(this.activity, view);
                return;
            case 2:
                RecordRefActivity.revertNoteEdits(this.activity, view);
                return;
            case 3:
                RecordRefActivity.onSheetEditorClick(this.activity, view);
                return;
            case 4:
                RecordRefActivity.dispatchSheetEditorOnClick20(this.activity, view);
                return;
            case 5:
                RecordRefActivity.dispatchSheetEditorOnClick22(this.activity, view);
                return;
            case 6:
                RecordRefActivity.dispatchSheetEditorClickSecond(this.activity, view);
                return;
            case 7:
                RecordRefActivity.onRefButtonClick(this.activity, view);
                return;
            // Id 8 and any unmatched id reach confirmDeleteFromPanel, so an out-of-range id leads
            // to the delete confirmation path.
            default:
                RecordRefActivity.confirmDeleteFromPanel(this.activity, view);
                return;
        }
    }
}
