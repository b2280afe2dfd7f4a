/*
 * Runs one of three parameterless RecordRefActivity steps chosen by kind. Kind 0 pushes suspects
 * to the sheet, kind 1 opens the photo draft sheet, and any other value, such as 2 or -1, runs
 * dispatchScheduleTick7.
 */
package com.alsanex;

public final class RecordRefTaskRunnable implements Runnable {
    public final int kind;

    public final RecordRefActivity activity;

    public RecordRefTaskRunnable(RecordRefActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecordRefActivity activity = this.activity;
        switch (kind) {
            case 0:
                RecordRefActivity.relayPushSuspectsToSheet(activity);
                return;
            case 1:
                RecordRefActivity.dispatchOpenPhotoDraftSheet(activity);
                return;
            default:
                RecordRefActivity.dispatchScheduleTick7(activity);
                return;
        }
    }
}
