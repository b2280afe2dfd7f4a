/*
 * Routes clicks for RecordRefActivity's note panel, sheet editor and layout buttons through ten
 * handlers chosen by id. Each instance carries only the activity and the id; the handler also gets
 * the clicked view, so anything else it uses comes from the activity or from that view.
 */
package com.alsanex;

import android.view.View;

public final class RecordRefActionClickListener implements View.OnClickListener {
    public final int id;
    public final RecordRefActivity activity;

    public RecordRefActionClickListener(RecordRefActivity recordRefActivity, int i) {
        this.id = i;
        this.activity = recordRefActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Numbered handlers such as dispatchSheetEditorOnClick17 and dispatchSheetEditorOnClick21
        // are distinct methods. RecordRefClickListener covers further ones, so an id only has
        // meaning together with the class it is passed to. Id 9 and any unmatched id reach
        // dispatchBuildLayoutClick4.
        switch (this.id) {
            case 0:
                RecordRefActivity.relayNotePanelClickTwo(this.activity, view);
                return;
            case 1:
                RecordRefActivity.onActionButtonClick(this.activity, view);
                return;
            case 2:
                RecordRefActivity.dispatchNotePanelClick54(this.activity, view);
                return;
            case 3:
                RecordRefActivity.dispatchSheetEditorOnClick17(this.activity, view);
                return;
            case 4:
                RecordRefActivity.onSheetEditorViewClick(this.activity, view);
                return;
            case 5:
                RecordRefActivity.dispatchSheetEditorOnClick21(this.activity, view);
                return;
            case 6:
                RecordRefActivity.dispatchSheetEditorClick(this.activity, view);
                return;
            case 7:
                RecordRefActivity.saveSheetFromEditor(this.activity, view);
                return;
            case 8:
                RecordRefActivity.dispatchBuildLayoutClick(this.activity, view);
                return;
            default:
                RecordRefActivity.dispatchBuildLayoutClick4(this.activity, view);
                return;
        }
    }
}
