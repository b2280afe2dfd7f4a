package com.alsanex;

import android.view.View;

/** HardwareActivateActivity 点击监听 */
public final class HardwareActivateClickListener implements View.OnClickListener {
    public final int mode;
    public final HardwareActivateActivity activity;

    public HardwareActivateClickListener(HardwareActivateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 runs the first button handler; any other value, not just 1, runs the second.
        switch (mode) {
            case 0:
                HardwareActivateActivity.onFirstButtonClick(activity, view);
                break;
            default:
                HardwareActivateActivity.onSecondButtonClick(activity, view);
                break;
        }
    }
}
