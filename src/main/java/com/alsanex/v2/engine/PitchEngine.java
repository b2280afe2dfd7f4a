package com.alsanex.v2.engine;

import com.alsanex.audio.YinPitchDetector;

/**
 * PitchEngine — 音准核心引擎
 *
 * 设计：
 *   - 输入：音频PCM数据
 *   - 输出：当前音高 + 与目标音的偏差（半音 + 音分）
 *   - 不依赖UI，只做计算
 *   - 纯 Java（不用 Android API），方便单元测试
 */
public class PitchEngine {

    // ========== 结果结构体 ==========
    public static class PitchResult {
        /**
         * Immutable snapshot of one detected frame.
         */
        public final int detectedMidi;      // 检测到的MIDI编号
        public final int centOffset;        // 与目标音的音分偏差
        public final int targetMidi;        // 目标MIDI
        public final boolean correct;       // 是否正确
        public final float confidence;      // 检测置信度

        public PitchResult(int target, int detected, int cents, boolean correct, float conf) {
            this.targetMidi = target;
            this.detectedMidi = detected;
            this.centOffset = cents;
            this.correct = correct;
            this.confidence = conf;
        }

        /** 友好的反馈文字（不是分数！） */
        public String getFeedback() {
            if (correct) return "✅";
            // The text combines the semitone difference between detectedMidi and targetMidi with
            // centOffset into one cent deviation.
            int totalCents = (detectedMidi - targetMidi) * 100 + centOffset;
            if (totalCents > 0) return "偏高 " + totalCents + "音分";
            return "偏低 " + (-totalCents) + "音分";
        }
    }

    // ========== 状态 ==========
    private int targetMidi = 60;              // 目标MIDI
    private int sampleRate;
    private YinPitchDetector yin;
    private int centThreshold = 20;           // 阈值：±20音分内算"准"
    private boolean isActive = false;

    // 统计
    private int totalNotes = 0;
    private int correctNotes = 0;

    // 音域限制
    private int minMidi = 48;                 // C3
    private int maxMidi = 84;                 // C6

    public PitchEngine() {
        // The detector is built once for 44100 Hz, and there is no setter to change the rate
        // later.
        this.sampleRate = 44100;
        this.yin = new YinPitchDetector(sampleRate);
        yin.setThreshold(0.2f);
    }

    // ========== 公开 API ==========

    /** 设置目标音 */
    public void setTarget(int midi) {
        // No range check, and the statistics are not reset.
        this.targetMidi = midi;
    }

    /** 设置允许的音分偏差阈值（默认20） */
    public void setThreshold(int cents) {
        this.centThreshold = cents;
    }

    /** 设置音域范围 */
    public void setRange(int minMidi, int maxMidi) {
        // No check that minMidi <= maxMidi.
        this.minMidi = minMidi;
        this.maxMidi = maxMidi;
    }

    /** 开始 */
    public void start() {
        this.isActive = true;
        // start clears the counters; stop leaves them, so getAccuracy is still readable after
        // stopping.
        this.reset();
    }

    /** 停止 */
    public void stop() {
        this.isActive = false;
    }

    /** 重置统计 */
    public void reset() {
        this.totalNotes = 0;
        this.correctNotes = 0;
    }

    /** 准确率 */
    public float getAccuracy() {
        return totalNotes > 0 ? (float) correctNotes / totalNotes : 0;
    }

    /**
     * 处理一帧音频数据
     * @param pcm PCM 短整型数组
     * @return PitchResult，null 表示未激活或没检测到音高
     */
    public PitchResult processAudio(short[] pcm) {
        if (!isActive) return null;

        YinPitchDetector.PitchResult r = yin.detectPitch(pcm);
        // Inactive or undetected frames return null and are not counted in totalNotes.
        if (r == null || !r.detected) return null;

        int detectedMidi = r.midiNote;
        int cents = r.centOffset;

        // Needs an exact MIDI match and an inclusive cent bound: with the default 20, 20 cents
        // passes and 21 fails.
        boolean correct = (detectedMidi == targetMidi)
                && Math.abs(cents) <= centThreshold;

        PitchResult result = new PitchResult(
                targetMidi, detectedMidi, cents, correct, (float) r.confidence);

        // Every detected frame counts, so accuracy is per frame, not per sung note.
        totalNotes++;
        if (correct) correctNotes++;

        return result;
    }

    // ========== 音阶生成 ==========

    /**
     * 生成一个调式下的所有音
     * @param root  根音 MIDI（如 60 = C4）
     * @param scale "major" / "minor" / "major_triad" / "minor_triad" / "dom7"
     * @return 音阶数组（有序）
     */
    public static int[] generateScale(int root, String scale) {
        // 自然大调音程（半音数）
        int[] majorIntervals = {0, 2, 4, 5, 7, 9, 11, 12};
        int[] minorIntervals = {0, 2, 3, 5, 7, 8, 10, 12};
        int[] majorTriad = {0, 4, 7, 12};
        int[] minorTriad = {0, 3, 7, 12};
        int[] dom7 = {0, 4, 7, 10, 12};

        int[] intervals;
        // A null scale throws NullPointerException; unknown names fall back to major.
        switch (scale) {
            case "minor":
                intervals = minorIntervals;
                break;
            case "major_triad":
                intervals = majorTriad;
                break;
            case "minor_triad":
                intervals = minorTriad;
                break;
            case "dom7":
                intervals = dom7;
                break;
            case "major":
            default:
                intervals = majorIntervals;
        }

        // Root 60 with "major_triad" gives {60, 64, 67, 72}; the octave is included.
        int[] result = new int[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            result[i] = root + intervals[i];
        }
        return result;
    }

    /** 生成随机音高（在音域内，用于随机出题） */
    public int generateRandomTarget() {
        // 自然大调的7个音级（相对于C）
        int[] scaleNotes = {0, 2, 4, 5, 7, 9, 11}; // C, D, E, F, G, A, B
        // 目标范围内随机选一个
        int scaleIdx = (int) (Math.random() * scaleNotes.length);
        // base is a randomly chosen C from the one at or below minMidi up to the one at or below
        // maxMidi; the loops below then move the target into range.
        int octaves = (maxMidi / 12) - (minMidi / 12) + 1;
        int base = (minMidi / 12 + (int) (Math.random() * octaves)) * 12;
        int semitone = scaleNotes[scaleIdx];
        int target = base + semitone;
        // 调整到范围内
        while (target < minMidi) target += 12;
        while (target > maxMidi) target -= 12;
        return target;
    }
}
