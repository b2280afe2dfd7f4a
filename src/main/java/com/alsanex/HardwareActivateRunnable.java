/*
 * Runs one of two HardwareActivateActivity tasks later, chosen by type.
 */
package com.alsanex;

public final class HardwareActivateRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final HardwareActivateActivity activity;

    public HardwareActivateRunnable(HardwareActivateActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Non-zero types start activation, while type 0 only refreshes the activation state.
        if (this.type != 0) {
            HardwareActivateActivity.runActivate(this.activity);
        } else {
            HardwareActivateActivity.refreshActivateState(this.activity);
        }
    }
}
