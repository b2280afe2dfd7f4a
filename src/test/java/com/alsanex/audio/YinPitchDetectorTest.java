/*
 * Runs YinPitchDetector on synthetic 16-bit frames: a 440 Hz sine must read within 2 Hz and map to
 * MIDI note 69, and an all-zero frame must report no pitch.
 */
package com.alsanex.audio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class YinPitchDetectorTest {

    /**
     * Same 12000 amplitude as TestAudio's sine, well inside the short range.
     */
    private static short[] tone(double hz, int sampleRate, int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) s[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / sampleRate));
        return s;
    }

    @Test
    public void detectsA4FromA440Tone() {
        YinPitchDetector yin = new YinPitchDetector(44100);
        // 2048 samples at 44100 Hz is about 46 ms, roughly 20 periods of 440 Hz.
        YinPitchDetector.PitchResult r = yin.detectPitch(tone(440, 44100, 2048));
        assertTrue(r.detected);
        assertEquals(440.0, r.frequency, 2.0);
        assertEquals(69, YinPitchDetector.frequencyToMidiNote(r.frequency));
    }

    @Test
    public void silenceHasNoPitch() {
        assertFalse(new YinPitchDetector(44100).detectPitch(new short[2048]).detected);
    }
}
