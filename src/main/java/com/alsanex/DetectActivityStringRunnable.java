/*
 * Delivers a string to DetectActivity as a deferred task.
 */
package com.alsanex;

public final class DetectActivityStringRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final DetectActivity activity;
    public final String text;

    public DetectActivityStringRunnable(int type, DetectActivity activity, String text) {
        this.type = type;
        this.activity = activity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only type 0 updates the status text. Every non-zero type, such as 1 or 5, shows the text
        // as an error message instead.
        if (this.type != 0) {
            DetectActivity.showErrorMessage(this.activity, this.text);
        } else {
            DetectActivity.updateStatusText(this.activity, this.text);
        }
    }
}
