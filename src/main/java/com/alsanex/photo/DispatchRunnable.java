/*
 * Runnable that either tells a live viewfinder it is ready (code 0) or reports upload progress to
 * a recognize callback (any other code).
 */
package com.alsanex.photo;

/** 按 code 分派的 Runnable:0 调 {@link PhotoLiveViewfinder},其余调 {@link PhotoOcrApi}。 */
public final class DispatchRunnable implements Runnable {
    public final int code;
    public final Object target;
    public DispatchRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }
    @Override
    public void run() {
        // The target type must match the code, because the cast happens here at run time rather
        // than at construction.
        switch (code) {
            case 0: PhotoLiveViewfinder.notifyReady((PhotoLiveViewfinder) target); break;
            default: PhotoOcrApi.notifyUploadProgress((PhotoOcrApi.RecognizeCb) target); break;
        }
    }
}
