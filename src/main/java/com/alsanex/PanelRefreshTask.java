/*
 * Posts an int to one of four targets as a Runnable. The branch is chosen by id, and the target is
 * cast to the matching type only when run executes.
 */
package com.alsanex;

public final class PanelRefreshTask implements Runnable {
    public final int id;
    public final Object target;
    public final int value;

    /**
     * The first int is value and the second is id, so (3, 2, metronome) calls
     * MetronomeActivity.onBeatPosted(metronome, 3). Ids outside 0 to 2 go to
     * RecordRefActivity.refreshPanel.
     */
    public PanelRefreshTask(int i, int i2, Object obj) {
        this.id = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                BluetoothConnectActivity.ConnectCallback.showStatus((BluetoothConnectActivity.ConnectCallback) this.target, this.value);
                return;
            case 1:
                DetectSettingsActivity.UploadCallback.invokeShowUploadSuccess((DetectSettingsActivity.UploadCallback) this.target, this.value);
                return;
            case 2:
                MetronomeActivity.onBeatPosted((MetronomeActivity) this.target, this.value);
                return;
            default:
                RecordRefActivity.refreshPanel((RecordRefActivity) this.target, this.value);
                return;
        }
    }
}
