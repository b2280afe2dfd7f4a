/*
 * Runs one of three SingScoreActivity reactions as a deferred task.
 */
package com.alsanex;

public final class SingScoreRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final SingScoreActivity activity;

    public SingScoreRunnable(SingScoreActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                SingScoreActivity.onRecordingTooShort(this.activity);
                return;
            case 1:
                SingScoreActivity.onAnalysisFailed(this.activity);
                return;
            // Types 0 and 1 report problems, while 2 and any other value run the singing-started
            // handler.
            default:
                SingScoreActivity.onSingingStarted(this.activity);
                return;
        }
    }
}
