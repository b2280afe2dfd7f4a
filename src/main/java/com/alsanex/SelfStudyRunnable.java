package com.alsanex;

public final class SelfStudyRunnable implements Runnable {
    public final SelfStudyActivity activity;
    /**
     * Fixed at construction, so an instance runs the same task every time it is posted.
     */
    public final int mode;

    public SelfStudyRunnable(SelfStudyActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SelfStudyActivity.runFirstTask(activity);
                break;
            default:
                SelfStudyActivity.runSecondTask(activity);
                break;
        }
    }
}
