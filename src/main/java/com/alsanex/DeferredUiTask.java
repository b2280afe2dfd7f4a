/*
 * Captures the arguments of one of two UI updates so they can run later as a Runnable. Each
 * constructor fixes kind and fills the shared, loosely typed fields in its own order. run() casts
 * them back in that same order, so a field's name does not reliably say what it holds.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

// Holds the arguments of a deferred UI update; the constructor used selects the target.
public final class DeferredUiTask implements Runnable {
    /**
     * Set by the constructor: 1 for the DetectActivity form and 0 for the SelfStudyActivity$10
     * form. No other value is ever stored.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds the AlertDialog for kind 0 but the int[] values for kind 1.
     */
    public final Object dialog;
    public final Serializable data;
    public final Object listA;
    public final Object listB;
    public final Object mapA;
    /**
     * For kind 0 this holds the JSONArray, not a Button.
     */
    public final Object button;
    public final TextView textView;

    public DeferredUiTask(DetectActivity detectActivity, int[] values, File file, List list, Map firstMap, Map secondMap, Button button, TextView textView) {
        this.kind = 1;
        this.target = detectActivity;
        this.dialog = values;
        this.data = file;
        this.listA = list;
        this.listB = firstMap;
        this.mapA = secondMap;
        this.button = button;
        this.textView = textView;
    }

    public DeferredUiTask(SelfStudyActivity$10 owner, AlertDialog alertDialog, String[] firstItems, String[] secondItems, String[] thirdItems, TextView textView, String[] fourthItems, JSONArray jsonArray) {
        this.kind = 0;
        this.target = owner;
        this.dialog = alertDialog;
        this.data = firstItems;
        this.listA = secondItems;
        this.listB = thirdItems;
        this.textView = textView;
        this.mapA = fourthItems;
        // The JSONArray goes into button and fourthItems goes into mapA. Case 0 of run() reads
        // them back from those same slots.
        this.button = jsonArray;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object button = this.button;
        Object mapA = this.mapA;
        Object listB = this.listB;
        Object listA = this.listA;
        Serializable data = this.data;
        Object dialog = this.dialog;
        Object target = this.target;
        switch (i) {
            case 0:
                SelfStudyActivity$10.showOptions((SelfStudyActivity$10) target, (AlertDialog) dialog, (String[]) data, (String[]) listA,
                        (String[]) listB, textView, (String[]) mapA, (JSONArray) button);
                return;
            default:
                DetectActivity.updateResultViews((DetectActivity) target, (int[]) dialog, (File) data, (List) listA, (Map) listB, (Map) mapA, (Button) button, textView);
                return;
        }
    }
}
