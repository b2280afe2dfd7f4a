/*
 * Runnable that runs one deferred step on a scan-adjust dialog: 0 runs the scheduled recompute, 1
 * runs cleanup after a retake, and any other value runs cleanup after a confirm.
 */
package com.alsanex.photo;

/** 按 code 在 {@link PhotoScanAdjustDialog} 上执行对应操作的 Runnable。 */
public final class ScanDialogRunnable implements Runnable {
    public final int code;
    public final PhotoScanAdjustDialog target;
    public ScanDialogRunnable(PhotoScanAdjustDialog dialog, int code) {
        this.code = code;
        this.target = dialog;
    }
    @Override
    public void run() {
        // Codes other than 0 and 1 all go to the confirm cleanup.
        switch (code) {
            case 0: PhotoScanAdjustDialog.runScheduledRecompute(target); break;
            case 1: PhotoScanAdjustDialog.cleanupFromRetake(target); break;
            default: PhotoScanAdjustDialog.cleanupFromConfirm(target); break;
        }
    }
}
