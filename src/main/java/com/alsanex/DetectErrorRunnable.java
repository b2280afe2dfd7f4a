/*
 * Carries an exception and a DetectActivity so that a failure can be reported later by one of two
 * static methods chosen by kind.
 */
package com.alsanex;

public final class DetectErrorRunnable implements Runnable {
    public final int kind;

    public final DetectActivity activity;

    public final Exception error;

    public DetectErrorRunnable(DetectActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Exception error = this.error;
        DetectActivity activity = this.activity;
        // Kind 0 shows the error as a stage 2 analysis error; every other kind reports it as a
        // local analysis exception.
        switch (kind) {
            case 0:
                DetectActivity.showStage2AnalysisError(activity, error);
                return;
            default:
                DetectActivity.showLocalAnalysisException(activity, error);
                return;
        }
    }
}
