package com.alsanex;

/** IndependentPracticeActivity 音频启动 Runnable */
public final class AudioStartRunnable implements Runnable {
    public final int bufferSize;
    public final IndependentPracticeActivity activity;

    public AudioStartRunnable(IndependentPracticeActivity activity, int bufferSize) {
        this.activity = activity;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void run() {
        // The 44100 and 16 are fixed, so only the buffer size varies from one instance to the
        // next.
        IndependentPracticeActivity.startAudio(activity, 44100, 16, bufferSize);
    }
}
