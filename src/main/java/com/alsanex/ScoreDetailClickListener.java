package com.alsanex;

import android.view.View;

/** ScoreDetailActivity 点击监听 */
public final class ScoreDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final ScoreDetailActivity activity;

    public ScoreDetailClickListener(ScoreDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any nonzero mode, not only 1, reaches dispatchStartPracticeClick.
        switch (mode) {
            case 0:
                ScoreDetailActivity.dispatchBackClick(activity, view);
                break;
            default:
                ScoreDetailActivity.dispatchStartPracticeClick(activity, view);
                break;
        }
    }
}
