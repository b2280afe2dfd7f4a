/*
 * Carries the context of one score entry's row to MyScoreLibraryActivity.onScoreDetailClick when
 * that row is tapped.
 */
package com.alsanex;

import android.widget.Button;
import android.widget.TextView;

import com.alsanex.v2.model.ScoreLibrary;

public final class MyScoreLibraryEntryClickListener implements android.view.View.OnClickListener {
    public final MyScoreLibraryActivity activity;
    public final ScoreLibrary.ScoreEntry entry;
    public final int index;
    public final TextView statusView;
    public final Button[] buttons;
    /**
     * The arrays are stored by reference, so the handler's changes to state or buttons are seen by
     * other code holding the same arrays. The index, by contrast, is a value fixed at
     * construction.
     */
    public final int[] state;

    public MyScoreLibraryEntryClickListener(MyScoreLibraryActivity activity, ScoreLibrary.ScoreEntry entry, int index, TextView statusView,
            Button[] buttons, int[] state) {
        this.activity = activity;
        this.entry = entry;
        this.index = index;
        this.statusView = statusView;
        this.buttons = buttons;
        this.state = state;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        MyScoreLibraryActivity.onScoreDetailClick(this.activity, this.entry, this.index, this.statusView, this.buttons, this.state, view);
    }
}
