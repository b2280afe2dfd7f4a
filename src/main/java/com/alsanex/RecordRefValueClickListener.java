/*
 * Forwards a click plus a stored index to RecordRefActivity: id 0 calls dispatchNotePanelClick and
 * any other id calls onPositionButtonClick.
 */
package com.alsanex;

import android.view.View;

public final class RecordRefValueClickListener implements View.OnClickListener {
    public final int id;
    public final int index;
    public final RecordRefActivity activity;

    /**
     * Parameters go index first and id second, so (3, 1) sends index 3 to onPositionButtonClick.
     */
    public RecordRefValueClickListener(RecordRefActivity recordRefActivity, int i, int i2) {
        this.id = i2;
        this.activity = recordRefActivity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                RecordRefActivity.dispatchNotePanelClick(this.activity, this.index, view);
                return;
            default:
                RecordRefActivity.onPositionButtonClick(this.activity, this.index, view);
                return;
        }
    }
}
