/*
 * Defers one of four HomeActivity navigation actions until the Runnable is executed, choosing it
 * by caseIndex: 0 opens self study, 1 the tuner, 2 the hardware hub, and any other value the score
 * library.
 */
package com.alsanex;

public final class HomeActionRunnable implements Runnable {
    public final int caseIndex;
    public final HomeActivity activity;

    public HomeActionRunnable(HomeActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                HomeActivity.openSelfStudy(this.activity);
                break;
            case 1:
                HomeActivity.openTuner(this.activity);
                break;
            case 2:
                HomeActivity.openHardwareHub(this.activity);
                break;
            default:
                HomeActivity.openScoreLibrary(this.activity);
                break;
        }
    }
}
