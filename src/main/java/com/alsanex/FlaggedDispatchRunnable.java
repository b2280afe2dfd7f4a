/*
 * Defers a call that needs a target, one value and a boolean. run() casts the target and the value
 * according to kind and passes the flag through unchanged.
 */
package com.alsanex;

import android.net.Uri;

import com.alsanex.photo.PhotoOcrApi;

// Hands an argument and a flag to the callback selected by kind.
public final class FlaggedDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Typed Comparable so it can hold both a String and a Uri, which the switch casts back
     * according to kind.
     */
    public final Comparable argument;
    public final boolean flag;

    public FlaggedDispatchRunnable(Object target, Comparable argument, boolean flag, int i) {
        this.kind = i;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean flag = this.flag;
        Comparable argument = this.argument;
        Object target = this.target;
        switch (i) {
            case 0:
                DetectActivity.onStatusUpdate((DetectActivity) target, (String) argument, flag);
                return;
            case 1:
                PhotoOcrActivity.onImageResult((PhotoOcrActivity) target, (Uri) argument, flag);
                return;
            // Kinds other than 0 and 1 treat the target as a PhotoOcrApi.PublishCb.
            default:
                PhotoOcrApi.notifyPublish((PhotoOcrApi.PublishCb) target, (String) argument, flag);
                return;
        }
    }
}
