/*
 * Records from the microphone on a background thread, writing 16-bit samples into a WAV file and
 * handing each chunk to an optional listener. startRecording opens AudioRecord and the file,
 * writes a header with a sample count of 0, and starts the pump thread. stopRecording clears the
 * volatile flag and waits for that thread. After start, the pump thread owns the recorder and the
 * stream. It stops and releases the recorder, closes the file, and rewrites the header with the
 * real sample count.
 */
package com.alsanex.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.alsanex.v2.engine.TeacherReferenceRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 麦克风录音：44.1 kHz 单声道 16 位，边录边写 WAV 文件，
 * 每读到一块 PCM 就交给 OnAudioDataListener（实时音高检测用）。
 * 调用方负责先拿到 RECORD_AUDIO 权限。
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    /** 每次回调的采样数，与 YinPitchDetector 的 2048 窗口一致 */
    private static final int CHUNK = 2048;

    public interface OnAudioDataListener {
        void onAudioData(short[] data, int length);
    }

    private OnAudioDataListener listener;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * The flag is written under the lock but read by the pump thread without it. volatile makes
     * the cleared value visible so the loop ends.
     */
    private volatile boolean recording;
    private AudioRecord record;
    private Thread thread;

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public void setOnAudioDataListener(OnAudioDataListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /** 开始录到 wavFile；已在录或麦克风打不开时返回 false */
    @SuppressLint("MissingPermission")
    public synchronized boolean startRecording(File wavFile) {
        // This check runs under the lock, so two concurrent starts cannot both open a recorder.
        if (recording) return false;
        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, CHUNK * 2));
            // A recorder that failed to initialise is returned rather than thrown, so it is
            // released here.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                return false;
            }
            FileOutputStream out = new FileOutputStream(wavFile);
            TeacherReferenceRecorder.writeWavHeader(out, 0, SAMPLE_RATE);
            record.startRecording();
            // The flag is set before the thread starts so that pump's loop does not see false and
            // exit at once.
            recording = true;
            final AudioRecord rec = record;
            thread = new Thread(() -> pump(rec, out, wavFile), "AudioRecorder");
            thread.start();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "start failed", e);
            if (record != null) record.release();
            record = null;
            return false;
        }
    }

    public void stopRecording() {
        Thread t;
        synchronized (this) {
            if (!recording) return;
            recording = false;
            t = thread;
        }
        try {
            // This waits up to two seconds for pump to finish the file. After that it returns even
            // if the thread is still running.
            if (t != null) t.join(2000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private void pump(AudioRecord rec, FileOutputStream out, File wavFile) {
        short[] buf = new short[CHUNK];
        byte[] bytes = new byte[CHUNK * 2];
        int samples = 0;
        try {
            while (recording) {
                int n = rec.read(buf, 0, buf.length);
                if (n <= 0) continue;
                for (int i = 0; i < n; i++) {
                    // Samples are written little-endian, so sample 0x1234 becomes bytes 0x34 then
                    // 0x12.
                    bytes[2 * i] = (byte) buf[i];
                    bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                }
                out.write(bytes, 0, n * 2);
                samples += n;
                OnAudioDataListener l = listener;
                // buf is overwritten by the next read, and this call runs on the recording thread,
                // so a listener must copy any data it keeps.
                if (l != null) l.onAudioData(buf, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "write failed", e);
        } finally {
            try {
                // stop can throw. Ignoring the exception lets release and the header update still
                // run.
                rec.stop();
            } catch (Exception ignored) {
            }
            rec.release();
            try {
                out.close();
                TeacherReferenceRecorder.updateWavHeader(wavFile, samples, SAMPLE_RATE);
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }
}
