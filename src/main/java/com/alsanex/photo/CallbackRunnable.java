/*
 * Runnable that calls one callback chosen by code: 0 reports a page miss, 1 reports recognition
 * progress, and any other value reports a retake request.
 */
package com.alsanex.photo;

/** 按 code 调用单个回调对象的 Runnable。 */
public final class CallbackRunnable implements Runnable {
    public final int code;
    public final Object target;
    public CallbackRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }
    @Override
    public void run() {
        // The target is cast only when run() executes, so a wrong type fails on whichever thread
        // runs this.
        switch (code) {
            case 0: ((PhotoOcrApi.PageCb) target).miss(); break;
            case 1: PhotoOcrApi.notifyRecognizeProgress((PhotoOcrApi.RecognizeCb) target); break;
            default: PhotoScanAdjustDialog.notifyRetake((PhotoScanAdjustDialog.Callback) target); break;
        }
    }
}
