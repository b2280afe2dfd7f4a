/*
 * Hands a string to one of two DetectActivity callbacks when the runnable runs.
 */
package com.alsanex;

public final class DetectActivityTextRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final DetectActivity activity;
    public final String text;

    public DetectActivityTextRunnable(int type, DetectActivity activity, String text) {
        this.type = type;
        this.activity = activity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Type 0 treats the text as the finished stage-two analysis. Any other type treats it as a
        // realtime socket message.
        if (this.type != 0) {
            DetectActivity.onRealtimeSocketMessage(this.activity, this.text);
        } else {
            DetectActivity.onStage2AnalysisFinished(this.activity, this.text);
        }
    }
}
