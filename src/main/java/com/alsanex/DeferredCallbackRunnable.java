/*
 * Holds the arguments of one deferred call so it can be posted as a Runnable. Each constructor
 * fixes the action code from the type of target it accepts, so run can cast target and payload
 * back to the types that constructor took.
 */
package com.alsanex;

import com.alsanex.photo.PhotoOcrApi;

import org.json.JSONObject;

public final class DeferredCallbackRunnable implements Runnable {
    public final int action;
    public final boolean flag;
    public final Object payload;
    public final Object target;
    public final int extra;

    public DeferredCallbackRunnable(HardwareActivateActivity target, boolean flag, JSONObject payload, int extra) {
        this.action = 0;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.extra = extra;
    }

    public DeferredCallbackRunnable(PhotoOcrApi.RecognizeCb target, String payload, boolean flag, int extra) {
        this.action = 1;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
    }

    @Override public void run() {
        int a = action;
        boolean f = flag;
        int e = extra;
        Object p = payload;
        Object t = target;
        // These casts hold because action is final and set only by the two constructors: 0 always
        // comes with a HardwareActivateActivity and a JSONObject, 1 with a RecognizeCb and a
        // String.
        switch (a) {
            case 0:
                com.alsanex.HardwareActivateActivity.applyHardwareStatus((com.alsanex.HardwareActivateActivity) t, f, (org.json.JSONObject) p, e);
                break;
            default:
                com.alsanex.photo.PhotoOcrApi.notifyRecognizeFailed((com.alsanex.photo.PhotoOcrApi.RecognizeCb) t, (String) p, f, e);
                break;
        }
    }
}
