/*
 * Lets IndependentPracticeActivity schedule any of twenty-seven parameterless steps as a Runnable
 * that holds only the activity and a kind code. run() maps the code to one static method of the
 * activity. Nothing else is stored, so the step reads whatever state the activity has when it
 * runs, not the state it had when the task was made.
 */
package com.alsanex;

public final class IndependentPracticeTaskRunnable2 implements Runnable {
    public final IndependentPracticeActivity activity;
    /**
     * Codes 0 to 25 each name one method. Nothing checks the numbers, so callers that build these
     * tasks must use the code of the step they mean.
     */
    public final int kind;

    public IndependentPracticeTaskRunnable2(IndependentPracticeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each case returns at once, so only one step runs per call.
        switch (kind) {
            case 0:
                IndependentPracticeActivity.runMelodyResultDone(activity);
                return;
            case 1:
                IndependentPracticeActivity.callMelodyResultTask(activity);
                return;
            case 2:
                IndependentPracticeActivity.callPitchModeMenuTask(activity);
                return;
            case 3:
                IndependentPracticeActivity.runPitchModeMenuOpen(activity);
                return;
            case 4:
                IndependentPracticeActivity.runResult(activity);
                return;
            case 5:
                IndependentPracticeActivity.invokeClefMenu(activity);
                return;
            case 6:
                IndependentPracticeActivity.callIntervalNoteTask51(activity);
                return;
            case 7:
                IndependentPracticeActivity.invokePracticeUI(activity);
                return;
            case 8:
                IndependentPracticeActivity.callIntervalSessionTask(activity);
                return;
            case 9:
                IndependentPracticeActivity.invokePitchInstList(activity);
                return;
            case 10:
                IndependentPracticeActivity.runRecordAndAnalyzeDone(activity);
                return;
            case 11:
                IndependentPracticeActivity.runScheduledStep(activity);
                return;
            case 12:
                IndependentPracticeActivity.runRhythmSubMenu(activity);
                return;
            case 13:
                IndependentPracticeActivity.invokeRhythmError(activity);
                return;
            case 14:
                IndependentPracticeActivity.callDemoSyncTask(activity);
                return;
            case 15:
                IndependentPracticeActivity.callPitchPosMenuTask(activity);
                return;
            case 16:
                IndependentPracticeActivity.runSightPractice(activity);
                return;
            case 17:
                IndependentPracticeActivity.invokeRhythmPractice(activity);
                return;
            case 18:
                IndependentPracticeActivity.runPitchDetected(activity);
                return;
            case 19:
                IndependentPracticeActivity.runMainMenuDone(activity);
                return;
            case 20:
                IndependentPracticeActivity.runPitchDetectedNext(activity);
                return;
            case 21:
                IndependentPracticeActivity.invokeInstMenu(activity);
                return;
            case 22:
                IndependentPracticeActivity.runPitchResult(activity);
                return;
            case 23:
                IndependentPracticeActivity.invokeExerciseList(activity);
                return;
            case 24:
                IndependentPracticeActivity.invokeRhythmMenu(activity);
                return;
            case 25:
                IndependentPracticeActivity.invokeRhythmMenu2(activity);
                return;
            // Every code outside 0 to 25, including negatives, lands on runQueuedStep, so a
            // mistyped code runs this step instead of failing.
            default:
                IndependentPracticeActivity.runQueuedStep(activity);
        }
    }
}
