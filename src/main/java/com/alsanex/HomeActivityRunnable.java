/*
 * Defers one HomeActivity navigation step as a Runnable; the action code, fixed at construction,
 * picks which static open method receives the activity when run is called.
 */
package com.alsanex;

public final class HomeActivityRunnable implements Runnable {
    public final int action;
    public final HomeActivity activity;

    public HomeActivityRunnable(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void run() {
        int a = action;
        HomeActivity self = activity;
        switch (a) {
            case 0:
                HomeActivity.openIndependentPractice(self);
                break;
            case 1:
                HomeActivity.openMetronome(self);
                break;
            case 2:
                HomeActivity.openRecordRef(self);
                break;
            case 3:
                HomeActivity.openPlanList(self);
                break;
            // Codes other than 0 to 3, for example 4 or 9, open the evaluation report.
            default:
                HomeActivity.openEvaluationReport(self);
                break;
        }
    }
}
