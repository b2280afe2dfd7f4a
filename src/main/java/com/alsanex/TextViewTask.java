/*
 * Runnable that applies a static SelfStudyActivity handler to one captured TextView, without
 * holding any activity reference.
 */
package com.alsanex;

import android.widget.TextView;

// kind picks which SelfStudyActivity handler runs.
public final class TextViewTask implements Runnable {
    public final int kind;

    public final TextView textView;

    public TextViewTask(TextView textView, int i) {
        this.kind = i;
        this.textView = textView;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TextView textView = this.textView;
        // 0 calls updateTextView; 1 and any other value call refreshTextView.
        switch (i) {
            case 0:
                SelfStudyActivity.updateTextView(textView);
                return;
            default:
                SelfStudyActivity.refreshTextView(textView);
                return;
        }
    }
}
