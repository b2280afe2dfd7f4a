/*
 * Runnable that calls one of six no-argument DetectActivity handlers on the captured activity,
 * chosen by kind. Error toasts, cancellation and report navigation can each be queued as a task
 * without a separate class per action.
 */
package com.alsanex;

public final class DetectTask implements Runnable {
    /**
     * 0 to 4 select specific handlers; 5 and any other value run navigateToReportFromStatic.
     */
    public final int kind;

    public final DetectActivity activity;

    public DetectTask(DetectActivity detectActivity, int i) {
        this.kind = i;
        this.activity = detectActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DetectActivity detectActivity = this.activity;
        switch (i) {
            case 0:
                DetectActivity.showRecordingMissingToast(detectActivity);
                return;
            case 1:
                DetectActivity.showServerTimeoutError(detectActivity);
                return;
            case 2:
                DetectActivity.showNoPitchDetectedError(detectActivity);
                return;
            case 3:
                DetectActivity.onCountdownCancelled(detectActivity);
                return;
            case 4:
                DetectActivity.navigateToReportAfterStage2(detectActivity);
                return;
            default:
                DetectActivity.navigateToReportFromStatic(detectActivity);
                return;
        }
    }
}
