package com.alsanex;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** A microphone that plays a steady tone into AudioRecord, and a wait that runs the main looper. */
public final class TestAudio {

    private TestAudio() {}

    /** Every AudioRecord created from now on reads a sine of hz at sampleRate. */
    public static void playTone(double hz, int sampleRate) {
        play(n -> hz, sampleRate);
    }

    /**
     * Every AudioRecord created from now on reads silence for prepSeconds, then one note of each
     * hz lasting secondsEach (sounding for its first 60%), then silence.
     */
    public static void playNotes(double[] hz, double secondsEach, double prepSeconds, int sampleRate) {
        playNotes(hz, secondsEach, prepSeconds, sampleRate, 4);
    }

    /** As playNotes, read at speed times real time (1: as a player would, for takes judged by the wall clock). */
    public static void playNotes(double[] hz, double secondsEach, double prepSeconds, int sampleRate, int speed) {
        play(n -> {
            double t = (double) n / sampleRate - prepSeconds;
            int k = (int) Math.floor(t / secondsEach);
            return t < 0 || k >= hz.length || t - k * secondsEach > 0.6 * secondsEach ? 0 : hz[k];
        }, sampleRate, speed);
    }

    private static void play(java.util.function.LongToDoubleFunction hzAt, int sampleRate) {
        play(hzAt, sampleRate, 4);
    }

    private static void play(java.util.function.LongToDoubleFunction hzAt, int sampleRate, int speed) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[off + i] = sample();
                pace(size);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = sample();
                    data[off + i] = (byte) s;
                    data[off + i + 1] = (byte) (s >> 8);
                }
                pace(size / 2);
                return size - size % 2;
            }

            double phase;

            private short sample() {
                double hz = hzAt.applyAsDouble(n++);
                phase = hz == 0 ? 0 : phase + 2 * Math.PI * hz / sampleRate;
                return (short) (12000 * Math.sin(phase));
            }

            long start, paced;

            /** Sleeps until the samples handed out so far are due, so a slow reader does not drift. */
            private void pace(int samples) {
                if (start == 0) start = System.nanoTime();
                paced += samples;
                try {
                    Thread.sleep(Math.max(1, (start + paced * 1_000_000_000L / sampleRate / speed - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /** Runs the main looper until the condition holds or 10 s pass; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
