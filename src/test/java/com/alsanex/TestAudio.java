package com.alsanex;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** A microphone that plays a steady tone into AudioRecord, and a wait that runs the main looper. */
public final class TestAudio {

    private TestAudio() {}

    /** Every AudioRecord created from now on reads a sine of hz at sampleRate. */
    public static void playTone(double hz, int sampleRate) {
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

            private short sample() {
                return (short) (12000 * Math.sin(2 * Math.PI * hz * n++ / sampleRate));
            }

            private void pace(int samples) {
                try {
                    Thread.sleep(Math.max(1, samples * 1000L / sampleRate / 4));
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
