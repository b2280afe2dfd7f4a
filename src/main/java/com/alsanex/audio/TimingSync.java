/*
 * Scores note times against a metronome pulse grid. start sets the tempo and meter and clears the
 * statistics. The first onPulse after start anchors the grid at pulse 0; each later pulse compares
 * its time with the predicted one and re-anchors when the drift exceeds 5 ms. onNote maps a note
 * time to the nearest pulse and its signed fraction of a pulse, adds to the accuracy and on-beat
 * tallies, and returns the results in a SyncResult. Before the first pulse, onNote returns a fixed
 * centred result and records nothing.
 */
package com.alsanex.audio;

/**
 * 节奏对齐器 - 节拍锁定 + 微调（只在检测到新音符时微调）
 * 
 * SyncResult 暴露所有必要字段，前端只需读取：
 *   beatPosition  — 当前拍数（1-beatsPerMeasure）
 *   offsetPercent — 微调偏移百分比
 *   offsetMs      — 微调偏移毫秒
 *   isInBeat      — 是否在正拍
 *   accuracyScore — 准确度 0-100
 *   currentPulse  — 当前第几拍（绝对值）
 */
public class TimingSync {
    
    private static final double DRIFT_THRESHOLD_MS = 5.0;
    
    private int bpm = 80;
    private int beatsPerMeasure = 4;
    private double msPerPulse = 750.0;
    
    private boolean baseEstablished = false;
    private long basePulse = 0;
    private long baseTimeMs = 0;
    private double driftMs = 0;
    
    /**
     * Counts pulses since the grid was first anchored, not counting the anchoring pulse.
     */
    private int pulseCount = 0;
    private int noteCount = 0;
    private int onBeatCount = 0;
    private double totalAccuracy = 0;
    
    /**
     * SyncResult — 全字段暴露，前端只需读不需算
     */
    public static class SyncResult {
        /** 当前拍数（1-beatsPerMeasure）*/
        public int beatPosition;
        /** 偏移百分比 -50~50 */
        public double offsetPercent;
        /** 偏离毫秒数 */
        public double offsetMs;
        /** 是否在正拍（±25%以内）*/
        public boolean isInBeat;
        /** 准确度 0-100 */
        public int accuracyScore;
        /** 当前第几拍（绝对值）*/
        public int currentPulse;
        
        public SyncResult(int beatPosition, double offsetPercent, double offsetMs,
                          boolean isInBeat, int accuracyScore, int currentPulse) {
            this.beatPosition = beatPosition;
            this.offsetPercent = offsetPercent;
            this.offsetMs = offsetMs;
            this.isInBeat = isInBeat;
            this.accuracyScore = accuracyScore;
            this.currentPulse = currentPulse;
        }
        
        public String getDirection() {
            // Offsets under 5% of a pulse count as centred; a negative offset means early.
            if (Math.abs(offsetPercent) < 5) return "正中";
            return offsetPercent < 0 ? "偏早" : "偏晚";
        }
    }
    
    // ========== 统计查询 ==========
    
    public int getAverageAccuracy() {
        return noteCount > 0 ? (int) Math.round(totalAccuracy / noteCount) : 100;
    }
    
    public int getCurrentBeatPosition(long timeMs) {
        if (!baseEstablished) return 1;
        double elapsedPulses = (timeMs - baseTimeMs) / msPerPulse;
        long pulse = basePulse + (long) elapsedPulses;
        // Truncates toward zero, then the double modulo keeps the result in 1..beatsPerMeasure
        // even before the anchor: pulse -1 with 4 beats gives (-1 + 4) % 4 + 1 = 4.
        return (int) (((pulse % beatsPerMeasure) + beatsPerMeasure) % beatsPerMeasure) + 1;
    }
    
    public double getDriftMs()          { return driftMs; }
    public double getMsPerPulse()       { return msPerPulse; }
    public int    getOnBeatRate()       { return noteCount > 0 ? Math.round(100f * onBeatCount / noteCount) : 100; }
    public int    getPulseCount()       { return pulseCount; }
    public boolean isBaseEstablished()  { return baseEstablished; }
    
    // ========== 核心对齐 ==========
    
    /**
     * 音符（新音符开始）：节拍锁定 + 微调
     * 
     * 前端只需读 SyncResult 的字段，不需要自己算任何东西。
     */
    public SyncResult onNote(long noteTimeMs) {
        if (!baseEstablished) {
            return new SyncResult(1, 0, 0, true, 100, 0);
        }
        
        double elapsedPulses = (noteTimeMs - baseTimeMs) / msPerPulse;
        // Rounds to the nearest pulse, so a note 0.6 pulse past pulse 5 belongs to pulse 6.
        long currentPulse = basePulse + Math.round(elapsedPulses);
        
        // === 微调（偏差 ±50% 以内）===
        double frac = elapsedPulses - Math.floor(elapsedPulses);
        // The offset lies in [-0.5, 0.5]: elapsed 5.6 gives frac 0.6 and offset -0.4, which is
        // -40% and -300 ms at 750 ms per pulse; a note exactly half a pulse past a pulse counts as
        // early.
        double offset = frac - Math.round(frac);
        double offsetPct = offset * 100;
        double offsetMs = offset * msPerPulse;
        
        // 正拍判定：±25% 以内
        boolean isInBeat = Math.abs(offsetPct) <= 25;
        
        // 准确度
        int accuracy = (int) Math.max(0, Math.min(100, 100 - Math.abs(offsetPct) * 2));
        
        noteCount++;
        // An offset of exactly ±25% is reported as in beat but is not counted toward the on-beat
        // rate.
        if (isInBeat && Math.abs(offsetPct) < 25) onBeatCount++;
        totalAccuracy += accuracy;
        
        // beatPosition
        int beatsPerMeasure = this.beatsPerMeasure;
        int beatPos = (int) ((((currentPulse % beatsPerMeasure) + beatsPerMeasure) % beatsPerMeasure)) + 1;
        
        return new SyncResult(beatPos, offsetPct, offsetMs,
            isInBeat, accuracy, (int) currentPulse);
    }
    
    /**
     * 拍子（正拍节拍器）：建立基准，并在漂移>threshold时重设
     */
    public void onPulse(long timeMs) {
        if (!baseEstablished) {
            baseEstablished = true;
            basePulse = 0;
            baseTimeMs = timeMs;
            pulseCount = 0;
            return;
        }
        
        pulseCount++;
        // 期望时间从基准拍起算
        double expectedMs = baseTimeMs + (pulseCount - basePulse) * msPerPulse;
        driftMs = timeMs - expectedMs;
        
        if (Math.abs(driftMs) > DRIFT_THRESHOLD_MS) {
            basePulse = pulseCount;
            baseTimeMs = timeMs;
            driftMs = 0;
        }
    }
    
    /**
     * bpm must be positive; the statistics and the anchor flag reset, and the next onPulse
     * re-anchors the grid.
     */
    public void start(int bpm, int beatsPerMeasure) {
        this.bpm = bpm;
        this.beatsPerMeasure = beatsPerMeasure;
        this.msPerPulse = 60000.0 / bpm;
        
        baseEstablished = false;
        driftMs = 0;
        pulseCount = 0;
        noteCount = 0;
        onBeatCount = 0;
        totalAccuracy = 0;
    }
}
