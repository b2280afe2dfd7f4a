package com.alsanex;

import android.view.View;

/** MainActivity 点击监听 */
public final class MainActivityMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityMenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 means the fourth handler here, not the first, so a mode value only has meaning
        // together with the listener class it was given to. Any value but 0 or 1 reaches the
        // sixth.
        switch (mode) {
            case 0:
                MainActivity.onFourthButtonClick(activity, view);
                break;
            case 1:
                MainActivity.onFifthButtonClick(activity, view);
                break;
            default:
                MainActivity.onSixthButtonClick(activity, view);
                break;
        }
    }
}
