/*
 * Wraps twenty-one IndependentPracticeActivity steps in one Runnable type, selected by id; they
 * cover listening, pitch, interval, rhythm, melody and sight practice, plus menus. Only the
 * activity is captured and no other arguments are stored, so each step receives nothing but the
 * activity when run executes.
 */
package com.alsanex;

public final class IndependentPracticeRunnable implements Runnable {
    public final int id;
    public final IndependentPracticeActivity activity;

    /**
     * Nothing checks the range of id: an unknown id is not rejected but runs the default step, so
     * callers must pick the id for the step they intend.
     */
    public IndependentPracticeRunnable(IndependentPracticeActivity independentPracticeActivity, int i) {
        this.id = i;
        this.activity = independentPracticeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Several ids reach similarly named but separate methods, for example 0 runListeningYin
        // and 18 callListeningYinTask, or 10 invokeRhythmFlow and 14 runRhythmFlow. Swapping such
        // ids changes which method runs without any error.
        switch (this.id) {
            case 0:
                IndependentPracticeActivity.runListeningYin(this.activity);
                return;
            case 1:
                IndependentPracticeActivity.runPitchModeMenu(this.activity);
                return;
            case 2:
                IndependentPracticeActivity.invokePitchModeMenu(this.activity);
                return;
            case 3:
                IndependentPracticeActivity.callIntervalNoteTask50(this.activity);
                return;
            case 4:
                IndependentPracticeActivity.invokeMelodyPractice(this.activity);
                return;
            case 5:
                IndependentPracticeActivity.invokeShowMainMenu(this.activity);
                return;
            case 6:
                IndependentPracticeActivity.runPracticeUiStart(this.activity);
                return;
            case 7:
                IndependentPracticeActivity.invokeRecordingStatus(this.activity);
                return;
            case 8:
                IndependentPracticeActivity.runRecordAndAnalyzeFinish(this.activity);
                return;
            case 9:
                IndependentPracticeActivity.invokeRhythmSubMenu(this.activity);
                return;
            case 10:
                IndependentPracticeActivity.invokeRhythmFlow(this.activity);
                return;
            case 11:
                IndependentPracticeActivity.invokePlayDemoSync(this.activity);
                return;
            case 12:
                IndependentPracticeActivity.invokeSightPracticeDone(this.activity);
                return;
            case 13:
                IndependentPracticeActivity.runNextSightNote(this.activity);
                return;
            case 14:
                IndependentPracticeActivity.runRhythmFlow(this.activity);
                return;
            case 15:
                IndependentPracticeActivity.invokeOnPitchDetected(this.activity);
                return;
            case 16:
                IndependentPracticeActivity.invokePitchResult(this.activity);
                return;
            case 17:
                IndependentPracticeActivity.runPitchPracticeStart(this.activity);
                return;
            case 18:
                IndependentPracticeActivity.callListeningYinTask(this.activity);
                return;
            case 19:
                IndependentPracticeActivity.runIntervalPractice(this.activity);
                return;
            // Id 20 and any value outside 0 to 19 run invokeMelodySession.
            default:
                IndependentPracticeActivity.invokeMelodySession(this.activity);
                return;
        }
    }
}
