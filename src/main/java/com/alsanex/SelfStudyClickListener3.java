/*
 * Click listener bound to one item index on SelfStudyActivity. Kind 0 routes clicks to onItemClick
 * and any other kind to onItemAltClick, each with the index and the view.
 */
package com.alsanex;

import android.view.View;

public final class SelfStudyClickListener3 implements View.OnClickListener {
    public final int kind;

    public final SelfStudyActivity activity;
    public final int index;

    /**
     * The constructor takes the index second and the kind third, the reverse of the field order,
     * so swapping them silently changes the handler.
     */
    public SelfStudyClickListener3(SelfStudyActivity selfStudyActivity, int i, int i2) {
        this.kind = i2;
        this.activity = selfStudyActivity;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        int i2 = this.index;
        SelfStudyActivity selfStudyActivity = this.activity;
        switch (i) {
            case 0:
                SelfStudyActivity.onItemClick(selfStudyActivity, i2, view);
                return;
            default:
                SelfStudyActivity.onItemAltClick(selfStudyActivity, i2, view);
                return;
        }
    }
}
