/*
 * Callers feed consecutive frames to processFrame, which updates the running energy average and
 * the onset list. getCurrentBpm reads that list at any time.
 */
package com.alsanex.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 实时测速：一帧帧看能量，比近来的平均响出一截算一下起音，起音间隔的中位数折成每分钟拍数
 * （折进 40–240）。起音不到三个时速度是 0。
 */
public class BeatTracker {

    private final int sampleRate;
    private long samples;
    private double average;
    private boolean loud;
    private final List<Double> onsets = new ArrayList<>();

    public BeatTracker(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void processFrame(short[] mono) {
        double sum = 0;
        for (short s : mono) sum += (double) s * s;
        double rms = Math.sqrt(sum / Math.max(1, mono.length));
        // An onset needs an RMS above 500 and above 1.8 times the running average.
        boolean now = rms > 500 && rms > average * 1.8;
        if (now && !loud) onsets.add((double) samples / sampleRate);
        // Only a quiet-to-loud edge counts. loud stays set until the RMS falls to max(500,
        // average).
        loud = rms > Math.max(500, average);
        // The running average is exponential, with each frame weighted 0.1.
        average = average * 0.9 + rms * 0.1;
        samples += mono.length;
        if (onsets.size() > 32) onsets.remove(0);
    }

    public double getCurrentBpm() {
        if (onsets.size() < 3) return 0;
        List<Double> gaps = new ArrayList<>();
        for (int i = 1; i < onsets.size(); i++) gaps.add(onsets.get(i) - onsets.get(i - 1));
        Collections.sort(gaps);
        // This uses the median gap. A gap of 0.5 s gives 120, and 0.2 s gives 300, which is halved
        // to 150.
        double bpm = 60 / gaps.get(gaps.size() / 2);
        while (bpm > 240) bpm /= 2;
        while (bpm < 40) bpm *= 2;
        return bpm;
    }
}
