/*
 * Defers one of two no-argument RecordRefActivity steps. Kind 0 runs dispatchScheduleTick6, and
 * any other kind runs runDeferredInit.
 */
package com.alsanex;

public final class RecordRefRunnable implements Runnable {
    public final int kind;

    public final RecordRefActivity activity;

    /**
     * The activity stays strongly referenced for as long as this runnable is held.
     */
    public RecordRefRunnable(RecordRefActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecordRefActivity activity = this.activity;
        switch (kind) {
            case 0:
                RecordRefActivity.dispatchScheduleTick6(activity);
                return;
            default:
                RecordRefActivity.runDeferredInit(activity);
                return;
        }
    }
}
