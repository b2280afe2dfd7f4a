/*
 * Runnable that runs one deferred step on a scan-adjust dialog: code 0 does the cleanup after a
 * confirm that keeps the source, and any other code runs the deferred reset.
 */
package com.alsanex.photo;

/** 按 code 在 {@link PhotoScanAdjustDialog} 上执行对应操作的 Runnable。 */
public final class ScanDialogResetRunnable implements Runnable {
    public final int code;
    public final PhotoScanAdjustDialog target;
    public ScanDialogResetRunnable(PhotoScanAdjustDialog dialog, int code) {
        this.code = code;
        this.target = dialog;
    }
    @Override
    public void run() {
        // Only 0 is special; every other value, negative ones included, runs the deferred reset.
        switch (code) {
            case 0: PhotoScanAdjustDialog.cleanupKeepSourceAfterConfirm(target); break;
            default: PhotoScanAdjustDialog.runDeferredReset(target); break;
        }
    }
}
