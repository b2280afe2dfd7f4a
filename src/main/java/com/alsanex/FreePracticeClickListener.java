package com.alsanex;

import android.view.View;

/** FreePracticeActivity 点击监听 */
public final class FreePracticeClickListener implements View.OnClickListener {
    public final int mode;
    public final FreePracticeActivity activity;

    public FreePracticeClickListener(FreePracticeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 calls the first handler; any other value, not only 1, calls the second.
        switch (mode) {
            case 0:
                FreePracticeActivity.onFirstButtonClick(activity, view);
                break;
            default:
                FreePracticeActivity.onSecondButtonClick(activity, view);
                break;
        }
    }
}
