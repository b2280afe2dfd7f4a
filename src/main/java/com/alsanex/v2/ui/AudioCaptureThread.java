/*
 * Reads 2048-sample mono frames from the microphone in run until stopCapture clears running, then
 * stops and releases the recorder. listener and running are volatile, so another thread can swap
 * the listener or end the loop, and the loop notices the stop only after its current read returns.
 */
package com.alsanex.v2.ui;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alsanex.audio.YinPitchDetector;

/**
 * 练谱页的听音线程：麦克风 44.1 kHz 一帧帧读，有声的帧用 YIN 测音高，测出的在本线程交给 listener
 * （练谱页自己把界面的事放回主线程）。
 */
class AudioCaptureThread extends Thread {

    interface Listener {
        void onPitch(YinPitchDetector.PitchResult pitch);
    }

    private static final int RATE = 44100;
    private static final int FRAME = 2048;

    private final YinPitchDetector yin;
    private volatile Listener listener;
    private volatile boolean running = true;

    AudioCaptureThread(YinPitchDetector yin) {
        super("AudioCaptureThread");
        this.yin = yin;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void stopCapture() {
        running = false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // FRAME * 2 bytes holds one frame of 16-bit samples, so the buffer is never smaller than a
        // frame.
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME * 2));
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            return;
        }
        rec.startRecording();
        short[] buf = new short[FRAME];
        while (running) {
            // Short reads and negative error codes are skipped.
            if (rec.read(buf, 0, FRAME) < FRAME) continue;
            double sum = 0;
            for (short s : buf) sum += (double) s * s;
            // Frames whose RMS is below 500 count as silence. If every sample is ±400, the RMS is
            // 400, so that frame is skipped.
            if (Math.sqrt(sum / FRAME) < 500) continue;
            YinPitchDetector.PitchResult r = yin.detectPitch(buf);
            Listener l = listener;
            if (r.detected && r.midiNote >= 0 && l != null) l.onPitch(r);
        }
        rec.stop();
        rec.release();
    }
}
