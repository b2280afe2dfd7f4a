/*
 * Judges a player's timing against an evenly spaced beat grid built from the BPM.
 * generateReferenceBeats() must be called first, because it fills the grid, resets the counters
 * and activates the engine. Each processAudio() call then asks the OnsetDetector whether the frame
 * holds an onset, and if so pairs it with the next unmatched reference beat. Every onset consumes
 * one beat whether it was on time or not, so matching is strictly in order. reset() deactivates
 * the engine until the grid is regenerated.
 */
package com.alsanex.v2.engine;

import com.alsanex.audio.OnsetDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * RhythmEngine — 节奏核心引擎
 *
 * 核心原则：
 * 1. 基于 OnsetDetector 检测起音
 * 2. 节拍参考由 BPM 与起始时刻生成
 * 3. 判定逻辑集中，方便测试和调参
 * 4. 与 UI 完全解耦，只做计算，返回结果，让 UI 决定怎么呈现
 */
public class RhythmEngine {

    // ========== 状态 ==========
    private int sampleRate = 44100;
    private float bpm = 80f;
    /**
     * Derived from the default bpm; setBpm keeps the two in step, e.g. 120 BPM gives 500 ms.
     */
    private float beatDurationMs = 60000f / bpm;    // 750ms
    /**
     * Fraction of one beat: at 80 BPM an onset is correct when it is within 187.5 ms of its beat
     * (750 × 0.25).
     */
    private float tolerance = 0.25f;                  // ±25%节拍容差

    // 目标节拍序列
    private float[] referenceBeats;                   // 参考节拍时刻（毫秒）
    private float startTimeMs;                        // 起始时间戳
    /**
     * Index of the next reference beat to be paired with an onset.
     */
    private int currentBeatIndex = 0;                  // 当前要检测的节拍索引
    private boolean isActive = false;

    // 统计
    private int totalBeats = 0;
    private int correctBeats = 0;

    // 用户节奏数据
    private List<Float> userOnsets = new ArrayList<>();
    /**
     * Mirrors userOnsets.size() after each detected onset.
     */
    private int onsetCount = 0;

    // 起音检测器
    private OnsetDetector onsetDetector;

    public RhythmEngine() {
        this.sampleRate = 44100;
        this.onsetDetector = new OnsetDetector(sampleRate);
    }

    // ========== 公开 API ==========

    /**
     * 生成参考节拍序列
     * @param totalBeats 总节拍数
     * @param startTimeMs 起始时间戳（毫秒）
     */
    public void generateReferenceBeats(int totalBeats, float startTimeMs) {
        // The grid uses beatDurationMs as it is at this call; a later setBpm does not move beats
        // already generated.
        this.referenceBeats = new float[totalBeats];
        for (int i = 0; i < totalBeats; i++) {
            // Example: a start of 1000 ms at 80 BPM gives beats at 1000, 1750, 2500 and so on.
            referenceBeats[i] = startTimeMs + i * beatDurationMs;
        }
        this.startTimeMs = startTimeMs;
        this.currentBeatIndex = 0;
        this.totalBeats = totalBeats;
        this.correctBeats = 0;
        this.onsetCount = 0;
        // This is the only place the engine is switched on, so referenceBeats is always set before
        // processAudio reads it.
        this.isActive = true;
    }

    /** 重置状态 */
    public void reset() {
        this.isActive = false;
        this.currentBeatIndex = 0;
        this.totalBeats = 0;
        this.correctBeats = 0;
        this.onsetCount = 0;
    }

    /** 设置BPM */
    public void setBpm(float bpm) {
        this.bpm = bpm;
        this.beatDurationMs = 60000f / bpm;
    }

    /** 设置容差 */
    public void setTolerance(float t) {
        this.tolerance = t;
    }

    /** 是否完成 */
    public boolean isComplete() {
        // Also true right after construction or reset, since totalBeats is then 0.
        return currentBeatIndex >= totalBeats;
    }

    /** 获取准确率 */
    public float getAccuracy() {
        // Divides by all reference beats, so beats not yet played count as misses.
        return totalBeats > 0 ? (float) correctBeats / totalBeats : 0f;
    }

    /**
     * 处理一帧音频数据
     * @param audioData PCM 短整型数据
     * @param currentTimeMs 当前时间戳（毫秒）
     * @return BeatResult 当前节拍的检测结果，null 表示没有新起音或参考节拍已用完
     */
    public BeatResult processAudio(short[] audioData, float currentTimeMs) {
        if (!isActive) return null;

        // 检测起音
        double onset = onsetDetector.detectOnset(audioData);
        // A negative value from the detector means this frame holds no onset.
        if (onset < 0) return null;

        // 记录用户节奏
        userOnsets.add(currentTimeMs);
        onsetCount = userOnsets.size();

        // 参考节拍已全部检测完
        if (currentBeatIndex >= referenceBeats.length) return null;

        // 当前要检测的参考节拍
        float refTime = referenceBeats[currentBeatIndex];
        // A positive diff means the onset came after its beat (late), a negative one before it
        // (early).
        float diff = currentTimeMs - refTime;

        // Strict comparison: an onset exactly at the tolerance edge counts as wrong.
        boolean correct = Math.abs(diff) < beatDurationMs * tolerance;

        if (correct) {
            correctBeats++;
        }

        // 移动到下一个节拍
        currentBeatIndex++;

        // Unlike getAccuracy, currentAccuracy divides only by the beats judged so far.
        return new BeatResult(
                currentBeatIndex - 1,
                refTime,
                currentTimeMs,
                diff,
                correct,
                (float) correctBeats / Math.max(1, currentBeatIndex)
        );
    }

    // ========== 结果结构体 ==========
    public static class BeatResult {
        public final int beatIndex;          // 第几拍
        public final float expectedTimeMs;    // 期望时刻
        public final float userTimeMs;        // 实际起音时刻
        public final float deviationMs;       // 偏差（毫秒，正数=慢，负数=快）
        public final boolean correct;         // 是否在容差内
        public final float currentAccuracy;   // 当前累计准确率

        public BeatResult(int beatIndex, float expectedTimeMs, float userTimeMs,
                          float deviationMs, boolean correct, float currentAccuracy) {
            this.beatIndex = beatIndex;
            this.expectedTimeMs = expectedTimeMs;
            this.userTimeMs = userTimeMs;
            this.deviationMs = deviationMs;
            this.correct = correct;
            this.currentAccuracy = currentAccuracy;
        }

        /** 友好反馈（"慢了多少"而不是"低了多少Hz"） */
        public String getFeedback() {
            if (correct) return "✅";
            // The int cast truncates toward zero, so 12.9 ms late shows as 12 ms.
            if (deviationMs > 0) return "偏慢 " + (int) deviationMs + "ms";
            return "偏快 " + (int) (-deviationMs) + "ms";
        }
    }

    // ========== 节拍图案生成（随机练习） ==========

    /**
     * 随机生成节拍图案
     * @param totalBeats 第一维长度
     * @param maxBeatsPerBar 第二维长度
     * @return 二维数组，每个元素为 1（约70%）或 2
     */
    public static int[][] generateRandomPattern(int totalBeats, int maxBeatsPerBar) {
        // Either size 0 yields empty arrays; a negative size makes array creation throw.
        int[][] patterns = new int[totalBeats][maxBeatsPerBar];
        for (int bar = 0; bar < totalBeats; bar++) {
            for (int beat = 0; beat < maxBeatsPerBar; beat++) {
                // Math.random() is above 0.3 about 70% of the time, giving 1; otherwise the cell
                // is 2.
                patterns[bar][beat] = (Math.random() > 0.3) ? 1 : 2;
            }
        }
        return patterns;
    }
}
