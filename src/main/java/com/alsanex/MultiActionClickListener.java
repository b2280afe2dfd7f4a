/*
 * Lets one click listener class serve three unrelated activities; the action code decides which
 * static handler runs and how the generic activity, first and second fields are cast.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * The types of first and second depend on action: for 0 they must be a FrameLayout and a
     * LinearLayout, for 2 two Strings. A mismatch throws ClassCastException at click time, not at
     * construction.
     */
    public final Object first;
    public final Object second;

    public MultiActionClickListener(androidx.appcompat.app.AppCompatActivity activity, Object first, Object second, int action) {
        this.action = action;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                com.alsanex.DetectActivity.onStartGateConfirmed((com.alsanex.DetectActivity) activity, (android.widget.FrameLayout) first, (android.widget.LinearLayout) second, v);
                break;
            case 1:
                com.alsanex.PlanListActivity.startDeepMode((com.alsanex.PlanListActivity) activity, (com.google.android.material.bottomsheet.b_2) first, (org.json.JSONObject) second, v);
                break;
            default:
                com.alsanex.TeacherRecordingActivity.onHistoryPlayClick((com.alsanex.TeacherRecordingActivity) activity, (String) first, (String) second, v);
                break;
        }
    }
}
