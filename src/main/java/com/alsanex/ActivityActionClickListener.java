/*
 * Routes one click to one of four activity handlers, picked by the mode fixed at construction. It
 * passes along the stored activity, the position and the extra object. The four-argument
 * constructor accepts any mode. The three-argument one fixes mode 2 for the self-study label case.
 */
package com.alsanex;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Generic Activity + int + extra object click handler */
public final class ActivityActionClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final int position;
    public final Object extra;
    /**
     * Modes 0, 1 and 2 each name one activity, and any other value falls to the teacher-students
     * handler. The activity and extra must have the types that handler casts to, or the click
     * throws ClassCastException.
     */
    public final int mode;

    public ActivityActionClickListener(androidx.appcompat.app.AppCompatActivity activity, int position, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
        this.extra = extra;
    }

    /**
     * Sets mode 2, so the stored TextView reaches the self-study label handler.
     */
    public ActivityActionClickListener(SelfStudyActivity activity, int position, TextView extra) {
        this.mode = 2;
        this.activity = activity;
        this.extra = extra;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MetronomeActivity.onIndexedLayoutClick((MetronomeActivity) activity, position, (LinearLayout) extra, view);
                break;
            case 1:
                PlanListActivity.onItemClick((PlanListActivity) activity, position, (String) extra, view);
                break;
            case 2:
                // The argument order differs from the other cases: the extra comes before the
                // position.
                SelfStudyActivity.onIndexedLabelClick((SelfStudyActivity) activity, (TextView) extra, position, view);
                break;
            default:
                TeacherStudentsActivity.onItemClick((TeacherStudentsActivity) activity, position, (String) extra, view);
                break;
        }
    }
}
