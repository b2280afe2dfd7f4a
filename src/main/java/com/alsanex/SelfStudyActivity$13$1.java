/*
 * Ticks once per beat while a recording runs. Each tick reposts itself on the outer runnable's
 * handler every beatMs until the wall clock reaches val$recEndWall. It then stops the recorder
 * held in the outer rec slot, calls V0 and m1, clears X0 and W0 with null, shows an hourglass, and
 * hands the recorded file and beat context to k1. Whenever O0 returns false, the chain ends
 * without further work.
 */
package com.alsanex;

import com.alsanex.audio.AudioRecorder;

class SelfStudyActivity$13$1 implements Runnable {
    final SelfStudyActivity$13 this$0;
    final long val$recEndWall;
    final int[] val$beatCounter;

    public SelfStudyActivity$13$1(SelfStudyActivity$13 outer, long recEndWall, int[] beatCounter) {
        this.this$0 = outer;
        this.val$recEndWall = recEndWall;
        this.val$beatCounter = beatCounter;
    }

    @Override
    public void run() {
        if (!SelfStudyActivity.O0(this.this$0.this$0)) {
            return;
        } else if (System.currentTimeMillis() >= this.val$recEndWall) {
            // A failure while stopping the recorder is swallowed, so the follow-up steps below
            // still run.
            try {
                AudioRecorder ar = this.this$0.rec[0];
                if (ar != null) {
                    ar.stopRecording();
                }
            } catch (Exception e) {
            }

            SelfStudyActivity.V0(this.this$0.this$0);
            SelfStudyActivity.m1(this.this$0.this$0);
            SelfStudyActivity.X0(this.this$0.this$0, null);
            SelfStudyActivity.W0(this.this$0.this$0, null);
            this.this$0.tvLabel.setText("⏳");
            SelfStudyActivity.k1(this.this$0.this$0, this.this$0.beatCard, this.this$0.tvLabel, this.this$0.tvNote, this.this$0.origLabel, this.this$0.origNote, this.this$0.recFile[0], this.this$0.barIdx, this.this$0.beatIdx, this.this$0.bpmVal, this.this$0.bpmMeas, this.this$0.dialog);
        } else {
            // val$beatCounter starts at 1 because the recording start already played beat 0. With
            // bpmMeas 4, counters 4, 8 and 12 pass true to l1. The end check runs first, so the
            // last tick may come up to one beatMs after recEndWall.
            SelfStudyActivity.l1(this.this$0.this$0, this.val$beatCounter[0] % this.this$0.bpmMeas == 0);
            this.val$beatCounter[0]++;
            this.this$0.handler.postDelayed(this, this.this$0.beatMs);
        }
    }
}
