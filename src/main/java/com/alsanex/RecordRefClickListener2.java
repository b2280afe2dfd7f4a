package com.alsanex;

import android.view.View;
import android.widget.TextView;

import com.alsanex.v2.engine.ComparisonEngine;

/** RecordRef 参考音高点击监听(变体二) */
public final class RecordRefClickListener2 implements View.OnClickListener {
    public final TextView label;
    public final ComparisonEngine.ReferenceNote note;
    public final int column;
    public final Runnable callback;
    public final int row;
    public final RecordRefActivity activity;

    /**
     * Accepts an ActivityCallbackRunnable but stores it as a plain Runnable, the type the handler
     * takes.
     */
    public RecordRefClickListener2(RecordRefActivity activity, int row, int column, ComparisonEngine.ReferenceNote note,
                                    TextView label, ActivityCallbackRunnable callback) {
        this.activity = activity;
        this.row = row;
        this.column = column;
        this.note = note;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        RecordRefActivity.onNoteClick(activity, row, column, note, label, callback, view);
    }
}
