package com.alsanex;

import android.view.View;
import android.widget.TextView;

/** SelfStudyActivity 标签点击监听 */
public final class SelfStudyLabelClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * This label is passed to the handler in addition to the clicked view, which may be a
     * different view.
     */
    public final TextView label;
    public final SelfStudyActivity activity;

    public SelfStudyLabelClickListener(SelfStudyActivity activity, int mode, TextView label) {
        this.mode = mode;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                SelfStudyActivity.onFirstLabelClick(activity, label, view);
                break;
            default:
                SelfStudyActivity.onSecondLabelClick(activity, label, view);
                break;
        }
    }
}
