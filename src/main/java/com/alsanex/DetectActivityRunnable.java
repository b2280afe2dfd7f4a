/*
 * Wraps seven DetectActivity tasks in one Runnable class, chosen by the type set at construction.
 * Each task can be posted or scheduled as a separate object that holds only the activity.
 */
package com.alsanex;

public final class DetectActivityRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final DetectActivity activity;

    public DetectActivityRunnable(DetectActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                DetectActivity.runStage2Analysis(this.activity);
                return;
            case 1:
                DetectActivity.refreshDetectState(this.activity);
                return;
            case 2:
                DetectActivity.showDetectResult(this.activity);
                return;
            case 3:
                DetectActivity.resetDetectViews(this.activity);
                return;
            case 4:
                DetectActivity.startDetectRecording(this.activity);
                return;
            case 5:
                DetectActivity.stopDetectRecording(this.activity);
                return;
            // Types 0 through 5 are matched explicitly. Type 6 and any other value, including
            // negatives, update the progress.
            default:
                DetectActivity.updateDetectProgress(this.activity);
                return;
        }
    }
}
