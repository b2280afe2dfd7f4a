package com.alsanex;

import android.view.View;

/** MainActivity 点击监听 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 are matched exactly, and 2 or any other value reaches onThirdButtonClick.
        // The fourth to sixth handlers are reached through MainActivityMenuClickListener, which
        // numbers its modes from 0 again.
        switch (mode) {
            case 0:
                MainActivity.onFirstButtonClick(activity, view);
                break;
            case 1:
                MainActivity.onSecondButtonClick(activity, view);
                break;
            default:
                MainActivity.onThirdButtonClick(activity, view);
                break;
        }
    }
}
