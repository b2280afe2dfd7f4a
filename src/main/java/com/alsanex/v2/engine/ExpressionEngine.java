/*
 * Records one amplitude and one elapsed-time value per audio frame between start() and stop(),
 * then turns that history into an expressiveness report. start() clears the write index and fixes
 * the time origin. recordAmplitude() appends into two parallel fixed-size arrays that share
 * historyIndex. stop() ends recording and analyses only the first historyIndex entries. The score
 * rewards dynamic range and the number of sharp rises and falls between neighbouring frames, not
 * pitch or timing accuracy.
 */
package com.alsanex.v2.engine;

/**
 * ExpressionEngine — 表现力训练
 *
 * 记录每帧振幅与时刻，停止后分析：
 * - 力度变化（动态范围）
 * - 渐强/渐弱次数
 * - 平均采样间隔
 * - 表现力评分与总结语
 */
public class ExpressionEngine {

    // ========== 表现力评分结果 ==========
    public static class ExpressionReport {
        public int score;                  // 0-100
        public float durationMs;           // 总时长
        public float avgAmplitude;         // 平均力度
        public float dynamicRange;         // 力度动态范围（最强−最弱）
        public int crescendoCount;         // 渐强次数
        public int diminuendoCount;        // 渐弱次数
        public float avgTimingInterval;    // 平均音间隔
        public String summary;             // 总结语
    }

    // ========== 状态 ==========
    private boolean isRecording = false;
    private long startTimeMs;
    private int sampleCount = 0;
    /**
     * Both arrays hold at most 6000 samples; once they are full, later frames are dropped rather
     * than overwriting earlier ones.
     */
    private float[] amplitudeHistory = new float[6000];
    private float[] timingHistory = new float[6000];
    /**
     * Shared write position for both histories, and also the count of valid samples.
     */
    private int historyIndex = 0;

    // ========== 公开 API ==========
    public boolean isRecording() { return isRecording; }

    /** 开始记录（录音开始时调用） */
    public void start() {
        isRecording = true;
        startTimeMs = System.currentTimeMillis();
        // Old array contents are left in place; resetting the index is enough because analysis
        // only reads entries below historyIndex.
        historyIndex = 0;
        sampleCount = 0;
    }

    /** 记录一个采样的振幅（每次音频帧调用） */
    public void recordAmplitude(float amplitude) {
        if (!isRecording) return;
        int idx = historyIndex;
        // A full history silently ignores further frames, so a long take is analysed on its first
        // 6000 frames only.
        if (idx >= amplitudeHistory.length) return;
        amplitudeHistory[idx] = amplitude;
        // Time is stored relative to start(), so the last stored value is the recording length so
        // far.
        timingHistory[idx] = System.currentTimeMillis() - startTimeMs;
        historyIndex++;
    }

    /** 停止并生成报告 */
    public ExpressionReport stop() {
        isRecording = false;
        return analyze();
    }

    /** 分析历史数据 */
    private ExpressionReport analyze() {
        ExpressionReport report = new ExpressionReport();
        // Duration is the elapsed time of the last recorded frame, not the moment stop() was
        // called.
        report.durationMs = historyIndex > 0 ? timingHistory[historyIndex - 1] : 0;

        // With fewer than 10 samples the report carries only durationMs and summary; score stays
        // 0.
        if (historyIndex < 10) {
            report.summary = "录音太短，无法分析";
            return report;
        }

        // 1. 力度分析
        float totalAmp = 0, minAmp = Float.MAX_VALUE, maxAmp = 0;
        int crescendoCount = 0, diminuendoCount = 0;

        for (int i = 0; i < historyIndex; i++) {
            float a = amplitudeHistory[i];
            if (a > maxAmp) maxAmp = a;
            if (a < minAmp) minAmp = a;
            totalAmp += a;

            // 检测渐强/渐弱（相邻两点变化超过20%）
            if (i > 0) {
                // A change counts only if it is more than 20% relative to the previous frame:
                // after 0.5, a value above 0.6 is a crescendo and below 0.4 a diminuendo. After a
                // 0, any positive value counts as a crescendo.
                if (a > amplitudeHistory[i - 1] * 1.2f) crescendoCount++;
                if (a < amplitudeHistory[i - 1] * 0.8f) diminuendoCount++;
            }
        }

        report.avgAmplitude = totalAmp / historyIndex;
        report.dynamicRange = maxAmp - minAmp;
        report.crescendoCount = crescendoCount;
        report.diminuendoCount = diminuendoCount;

        // 2. 节奏分析
        float totalInterval = 0;
        for (int i = 1; i < historyIndex; i++) {
            // These are gaps between frame arrivals in milliseconds, so the average reflects the
            // frame rate rather than note timing.
            totalInterval += Math.abs(timingHistory[i] - timingHistory[i - 1]);
        }
        report.avgTimingInterval = historyIndex > 1 ? totalInterval / (historyIndex - 1) : 0;

        // 3. 评分（不是准确率！是表现力）
        int score = 50; // 基础分
        // Example: range 0.4, 5 rises and 2 falls give 50 + 20 + 15 = 85, which falls in the 70
        // band; all three bonuses reach exactly 100.
        if (report.dynamicRange > 0.3f) score += 20;  // 有力度变化
        if (report.crescendoCount > 3) score += 15;    // 有渐强
        if (report.diminuendoCount > 3) score += 15;   // 有渐弱
        score = Math.min(100, score);
        report.score = score;

        // 4. 总结
        if (score >= 90) {
            report.summary = "表现力丰富！力度对比明显，有音乐处理";
        } else if (score >= 70) {
            report.summary = "有一定表现力，可以更夸张些";
        } else if (score >= 50) {
            report.summary = "基本完成，建议尝试渐强渐弱处理";
        } else {
            report.summary = "建议先关注音准和节奏，再回来练习表现力";
        }

        return report;
    }
}
