/*
 * Defers one of five callbacks as a Runnable, picked by the id fixed at construction. run casts
 * target to the type its branch expects, so a wrong id and target pair fails with a
 * ClassCastException only when run, not when built.
 */
package com.alsanex;

import android.content.Context;

public final class ActivityCallbackRunnable implements Runnable {
    public final int id;
    public final Object target;
    public final int value;

    /**
     * The first int becomes value and the second becomes id, so (7, 2, cb) calls
     * ScanResultCallback.showResult(cb, 7).
     */
    public ActivityCallbackRunnable(int i, int i2, Object obj) {
        this.id = i2;
        this.target = obj;
        this.value = i;
    }

    // Always runs the reminder task with the given context.
    public ActivityCallbackRunnable(int i, Context context) {
        this.id = 4;
        this.value = i;
        this.target = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                BluetoothConnectActivity.ConnectCallback.showResult((BluetoothConnectActivity.ConnectCallback) this.target, this.value);
                return;
            case 1:
                MainActivity.StatusCallback.showResult((MainActivity.StatusCallback) this.target, this.value);
                return;
            case 2:
                ScanResultCallback.showResult((ScanResultCallback) this.target, this.value);
                return;
            case 3:
                RecordRefActivity.dispatchShowNoteEditLegacy((RecordRefActivity) this.target, this.value);
                return;
            // Any id outside 0 to 3 lands here, including the 4 set by the Context constructor.
            default:
                u8ba1u5212u63d0u9192.sendTestAfterDelay(this.value, (Context) this.target);
                return;
        }
    }
}
