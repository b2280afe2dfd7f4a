/*
 * Defers a call with a target and two int values, choosing by kind between selectPitchInstrument,
 * a Bluetooth status dispatch and a quota notice.
 */
package com.alsanex;

import com.alsanex.hardware.BluetoothDataReceiver;
import com.alsanex.photo.PhotoOcrApi;

public final class CallbackIntRunnable implements Runnable {
    public final Object target;
    public final int first;
    public final int second;
    public final int kind;

    public CallbackIntRunnable(Object target, int first, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1 reaches notifyQuotaOk, so the target must then be a
        // PhotoOcrApi.QuotaCb or the cast fails.
        switch (kind) {
            case 0:
                IndependentPracticeActivity.selectPitchInstrument((IndependentPracticeActivity) target, first, second);
                return;
            case 1:
                BluetoothDataReceiver.dispatchStatusUpdate((BluetoothDataReceiver) target, first, second);
                return;
            default:
                PhotoOcrApi.notifyQuotaOk((PhotoOcrApi.QuotaCb) target, first, second);
        }
    }
}
