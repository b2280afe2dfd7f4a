package com.alsanex;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** DetectActivity 点击监听 */
public final class DetectStartClickListener implements View.OnClickListener {
    public final TextView label;
    public final int[] flags;
    public final List list;
    public final Map map;
    public final Map secondMap;
    public final int[] indexes;
    public final Button button;
    public final DetectActivity activity;

    /**
     * Takes the concrete ArrayList, LinkedHashMap and HashMap types but stores them under the List
     * and Map interfaces. The LinkedHashMap keeps insertion order for anything that iterates it.
     */
    public DetectStartClickListener(DetectActivity activity, Button button, TextView label, int[] flags,
                                     ArrayList list, LinkedHashMap map, HashMap secondMap, int[] indexes) {
        this.activity = activity;
        this.button = button;
        this.label = label;
        this.flags = flags;
        this.list = list;
        this.map = map;
        this.secondMap = secondMap;
        this.indexes = indexes;
    }

    @Override
    public final void onClick(View view) {
        DetectActivity.onDetectButtonClick(activity, button, label, flags, list, map, secondMap, indexes, view);
    }
}
