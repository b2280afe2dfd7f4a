/*
 * Defers one of six IndependentPracticeActivity calls, each taking the activity and one int, with
 * the handler chosen by type.
 */
package com.alsanex;

public final class IndependentPracticeRunnable3 implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int type;
    public final IndependentPracticeActivity activity;
    /**
     * Passed unchanged to whichever handler the type picks, so its meaning depends on that
     * handler.
     */
    public final int value;

    public IndependentPracticeRunnable3(IndependentPracticeActivity activity, int value, int type) {
        this.type = type;
        this.activity = activity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                IndependentPracticeActivity.onRandomizeMelody(this.activity, this.value);
                return;
            case 1:
                IndependentPracticeActivity.setCurrentNote(this.activity, this.value);
                return;
            case 2:
                IndependentPracticeActivity.highlightNote(this.activity, this.value);
                return;
            case 3:
                IndependentPracticeActivity.showNoteResult(this.activity, this.value);
                return;
            case 4:
                IndependentPracticeActivity.updateRoundProgress(this.activity, this.value);
                return;
            // Types 0 to 4 are matched explicitly. Type 5 and any other value play a note, so an
            // out-of-range type still triggers playback.
            default:
                IndependentPracticeActivity.playNote(this.activity, this.value);
                return;
        }
    }
}
