/*
 * Scores single beats on both pitch and timing and keeps a running pass rate for a stage. The
 * caller passes already-measured offsets to checkBeat(), which counts the beat and compares the
 * cents against pitchThreshold. It compares the milliseconds against a fraction of the beat length
 * set by setBpm(). A beat passes only if both checks hold. reset() clears the counts for a new
 * stage.
 */
package com.alsanex.v2.engine;

/**
 * StableTempoEngine — 稳定节拍训练规则
 *
 * 每拍同时检查音准与节奏，两者都达标才算通过；
 * 通过率达到 80% 即过关。
 */
public class StableTempoEngine {

    // ========== 单拍检测结果 ==========
    public static class BeatResult {
        public final int beatNum;
        public final int centOffset;    // +=高 -=低，0=绝对准
        public final float timeOffsetMs; // 相对理论节拍的偏移
        public final boolean pitchOk;    // 音分偏差在阈值内
        public final boolean rhythmOk;   // 时刻偏差在容差内
        public final boolean passed;     // pitchOk && rhythmOk

        public BeatResult(int beatNum, int cents, float offset, boolean pitch, boolean rhythm, boolean pass) {
            this.beatNum = beatNum;
            this.centOffset = cents;
            this.timeOffsetMs = offset;
            this.pitchOk = pitch;
            this.rhythmOk = rhythm;
            this.passed = pass;
        }
    }

    private float bpm = 80;
    private float beatMs;  // 一拍的毫秒数
    private float pitchThreshold = 20;  // ±20音分
    private float rhythmTolerance = 0.25f; // ±25%

    private int totalBeats = 0;
    private int passedBeats = 0;

    public StableTempoEngine() {
        // Goes through setBpm so that beatMs is derived (750 ms at 80 BPM).
        setBpm(80);
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
        this.beatMs = 60000f / bpm;
    }

    public void setPitchThreshold(float pitchThreshold) {
        this.pitchThreshold = pitchThreshold;
    }

    public void setRhythmTolerance(float rhythmTolerance) {
        this.rhythmTolerance = rhythmTolerance;
    }

    /**
     * 检测一拍：
     * @param centOffset 音高偏差（0=准）
     * @param timeOffsetMs 时刻偏差（相对理论节拍点）
     * @param actualBeatMs 实际拍间隔（未使用）
     * @return BeatResult
     */
    public BeatResult checkBeat(int centOffset, float timeOffsetMs, float actualBeatMs) {
        totalBeats++;

        boolean pitchOk = Math.abs(centOffset) <= pitchThreshold;
        // Both limits are inclusive: at 80 BPM with a tolerance of 0.25, offsets up to ±187.5 ms
        // pass, and cents up to ±20 pass by default.
        boolean rhythmOk = Math.abs(timeOffsetMs) <= beatMs * rhythmTolerance;
        boolean passed = pitchOk && rhythmOk;

        if (passed) passedBeats++;

        // beatNum is 1-based and equals the number of beats checked so far.
        return new BeatResult(totalBeats, centOffset, timeOffsetMs, pitchOk, rhythmOk, passed);
    }

    public float getPassRate() {
        return totalBeats > 0 ? (float) passedBeats / totalBeats : 0;
    }

    /** 通过率达到 80% 即过关 */
    public boolean isStageComplete() {
        // With no beats checked the rate is 0, so the stage is not complete; 8 passed out of 10
        // gives exactly 0.8, which completes it.
        return getPassRate() >= 0.8f;
    }

    public void reset() {
        totalBeats = 0;
        passedBeats = 0;
    }
}
