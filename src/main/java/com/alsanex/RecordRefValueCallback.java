/*
 * Receives a value from a WebView callback and hands it to RecordRefActivity as a String. Kind 0
 * applies sheet calibration, and any other kind exports sheet data.
 */
package com.alsanex;

import android.webkit.ValueCallback;

public final class RecordRefValueCallback implements ValueCallback {
    public final int kind;

    public final RecordRefActivity activity;

    public RecordRefValueCallback(RecordRefActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        int kind = this.kind;
        RecordRefActivity activity = this.activity;
        // The value is cast, not converted, so a value that is not a String throws
        // ClassCastException.
        switch (kind) {
            case 0:
                RecordRefActivity.applySheetCalibration(
                        activity,
                        (String) value);
                return;
            default:
                RecordRefActivity.dispatchExportSheetData(
                        activity,
                        (String) value);
                return;
        }
    }
}
