/*
 * One View.OnClickListener class serving three buttons on HardwareActivateActivity. The kind fixed
 * at construction selects which static handler gets the activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class HardwareActivateClickListener2 implements View.OnClickListener {
    public final int kind;

    public final HardwareActivateActivity activity;

    public HardwareActivateClickListener2(HardwareActivateActivity hardwareActivateActivity, int i) {
        this.kind = i;
        this.activity = hardwareActivateActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        HardwareActivateActivity hardwareActivateActivity = this.activity;
        switch (i) {
            case 0:
                HardwareActivateActivity.launchImageCapture(hardwareActivateActivity, view);
                return;
            case 1:
                HardwareActivateActivity.onReadBoxCodeClick(hardwareActivateActivity, view);
                return;
            // 2 and any other kind are treated as the instrument row click, so an unexpected kind
            // still lands here.
            default:
                HardwareActivateActivity.onInstrumentRowClick(hardwareActivateActivity, view);
                return;
        }
    }
}
