package com.alsanex;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public final class DetectActivityToggleClickListener implements View.OnClickListener {
    public final boolean[] flags;
    public final int[] indexes;
    public final List list;
    public final int count;
    public final Button[] buttons;
    public final DetectActivity activity;

    public DetectActivityToggleClickListener(DetectActivity activity, boolean[] flags, int[] indexes, int count, ArrayList list, Button[] buttons) {
        this.activity = activity;
        this.flags = flags;
        this.indexes = indexes;
        this.count = count;
        this.list = list;
        this.buttons = buttons;
    }

    @Override
    public final void onClick(View view) {
        // All state passes through unchanged. The arrays and list are shared by reference, so
        // changes the handler makes persist across clicks.
        DetectActivity.onButtonGroupClick(activity, flags, indexes, count, list, buttons, view);
    }
}
