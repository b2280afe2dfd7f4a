package com.alsanex;

/** PlanActivity$2 任务 Runnable */
public final class PlanTaskRunnable implements Runnable {
    /**
     * Passed unchanged to whichever handler runs; run itself never reads or alters it.
     */
    public final String text;
    public final PlanActivity$2 activity;
    public final int mode;

    public PlanTaskRunnable(PlanActivity$2 activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PlanActivity$2.handleFirstResult(activity, text);
                break;
            default:
                PlanActivity$2.handleSecondResult(activity, text);
                break;
        }
    }
}
