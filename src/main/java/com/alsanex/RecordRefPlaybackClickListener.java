package com.alsanex;

import android.view.View;
import android.widget.TextView;

import com.alsanex.v2.engine.ComparisonEngine;

/** RecordRef 参考音点击监听 */
public final class RecordRefPlaybackClickListener implements View.OnClickListener {
    public final ComparisonEngine.ReferenceNote note;
    public final int index;
    public final TextView label;
    public final Runnable callback;
    /**
     * The count is passed beside this array rather than derived from its length.
     */
    public final float[] values;
    public final int count;
    public final RecordRefActivity activity;

    public RecordRefPlaybackClickListener(RecordRefActivity activity, int index, ComparisonEngine.ReferenceNote note,
                                           float[] values, int count, TextView label, ActivityCallbackRunnable callback) {
        this.activity = activity;
        this.index = index;
        this.note = note;
        this.values = values;
        this.count = count;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        RecordRefActivity.onNoteValuesClick(activity, index, note, values, count, label, callback, view);
    }
}
