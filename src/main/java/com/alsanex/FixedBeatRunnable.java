/*
 * Defers one of two FixedBeatScheduler steps: caseIndex 0 posts a realtime tick, and any other
 * value starts recording from the beat. The scheduler is passed explicitly because both targets
 * are static methods.
 */
package com.alsanex;

public final class FixedBeatRunnable implements Runnable {
    public final int caseIndex;
    public final DetectActivity.FixedBeatScheduler scheduler;

    public FixedBeatRunnable(DetectActivity.FixedBeatScheduler scheduler, int caseIndex) {
        this.caseIndex = caseIndex;
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                DetectActivity.FixedBeatScheduler.postRealtimeTick(this.scheduler);
                break;
            default:
                DetectActivity.FixedBeatScheduler.startRecordingFromBeat(this.scheduler);
                break;
        }
    }
}
