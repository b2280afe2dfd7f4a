/*
 * Passes a confirm result to the dialog callback; onConfirm receives only the cropped bitmap and
 * the rotation string.
 */
package com.alsanex.photo;

import android.graphics.Bitmap;

/** 把确认结果转交给 {@link PhotoScanAdjustDialog.Callback}。 */
public final class ConfirmDispatcher {

    public static void dispatchConfirm(PhotoScanAdjustDialog.Callback cb, Bitmap cropped,
                                 String rotateStr, int quad0, int quad1) {
        cb.onConfirm(cropped, rotateStr);
    }
}
