/*
 * Lets SolfegeQuizActivity post one of two steps as a Runnable: action 0 advances to the next
 * note, and any other code runs the staff web timeout check.
 */
package com.alsanex;

/** 与 SolfegeQuizActivity 同包，通过静态辅助方法在父 Activity 实例上调用其 lambda 。 */
public final class SolfegeQuizRunnable implements Runnable {
    public final int action;
    public final SolfegeQuizActivity activity;

    public SolfegeQuizRunnable(SolfegeQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void run() {
        int a = action;
        SolfegeQuizActivity self = activity;
        switch (a) {
            case 0:
                SolfegeQuizActivity.advanceToNextNote(self);
                break;
            // Covers 1 and any other non-zero code.
            default:
                SolfegeQuizActivity.checkStaffWebTimeout(self);
                break;
        }
    }
}
