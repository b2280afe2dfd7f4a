/*
 * Binds a bottom sheet's confirm button to PlanListActivity.startPracticeFromSheet. It hands over
 * the spinner, text input, name and value arrays, the sheet itself, and the title, JSON payload
 * and URL captured when the sheet was built. The views and arrays are passed by reference, so the
 * handler can read whatever the user has selected or typed by the time of the click.
 */
package com.alsanex;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;

public final class PlanListSaveClickListener implements View.OnClickListener {
    public final PlanListActivity activity;
    public final String[] names;
    public final Spinner spinner;
    public final EditText input;
    public final int[] values;
    public final com.google.android.material.bottomsheet.b_2 sheet;
    public final String title;
    public final JSONObject payload;
    public final String url;

    public PlanListSaveClickListener(PlanListActivity activity, String[] names, Spinner spinner, EditText input, int[] values, com.google.android.material.bottomsheet.b_2 sheet, String title, JSONObject payload, String url) {
        this.activity = activity;
        this.names = names;
        this.spinner = spinner;
        this.input = input;
        this.values = values;
        this.sheet = sheet;
        this.title = title;
        this.payload = payload;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        PlanListActivity.startPracticeFromSheet(this.activity, this.names, this.spinner, this.input, this.values, this.sheet, this.title, this.payload, this.url, view);
    }
}
