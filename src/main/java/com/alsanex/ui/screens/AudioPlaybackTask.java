/*
 * Runnable that captures every argument of one playback call when it is constructed and replays
 * them when run, so the call can be handed to any executor and performed later.
 */
package com.alsanex.ui.screens;

import android.media.AudioTrack;
import android.os.Handler;

import java.util.ArrayList;

public final class AudioPlaybackTask
implements Runnable {
    public final AudioTrack track;
    public final double leftGain;
    public final Handler handler;
    public final double rightGain;
    public final double pitch;
    public final x6.l_2 onProgress;
    public final ArrayList notes;
    public final int sampleCount;
    public final int mode;
    public final x6.a_2 onDone;

    public AudioPlaybackTask(int mode, ArrayList notes, AudioTrack track, double leftGain, double rightGain, double pitch, int sampleCount, x6.l_2 onProgress, Handler handler, x6.a_2 onDone) {
        this.mode = mode;
        this.notes = notes;
        this.track = track;
        this.leftGain = leftGain;
        this.rightGain = rightGain;
        this.pitch = pitch;
        this.sampleCount = sampleCount;
        this.onProgress = onProgress;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // Passes the ten stored values in their constructor roles and adds three fixed arguments:
        // 1024 after mode, then 176.4 and 441.0 after notes. The fields are final, so repeated
        // runs make identical calls.
        u64adu653eu6df7u97f3.runPlayback(this.mode, 1024, this.notes, 176.4, 441.0, this.track, this.leftGain, this.rightGain, this.pitch, this.sampleCount, this.onProgress, this.handler, this.onDone);
    }
}
