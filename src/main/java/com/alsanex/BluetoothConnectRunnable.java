/*
 * Defers an update to BluetoothConnectActivity that carries a device name string. caseIndex 0
 * shows the connected status and any other value calls showData. Both calls receive the same
 * activity and string, and only the index chooses between them.
 */
package com.alsanex;

public final class BluetoothConnectRunnable implements Runnable {
    public final int caseIndex;
    public final BluetoothConnectActivity activity;
    public final String deviceName;

    public BluetoothConnectRunnable(BluetoothConnectActivity activity, String deviceName, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.deviceName = deviceName;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                BluetoothConnectActivity.showConnectedStatus(this.activity, this.deviceName);
                break;
            default:
                BluetoothConnectActivity.showData(this.activity, this.deviceName);
                break;
        }
    }
}
