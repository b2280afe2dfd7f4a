/*
 * Collects per-beat results from pitch, rhythm and tempo input into one list of BeatResult
 * records, then turns them into pass counts and a stage-dependent score. Each add method maps its
 * input to a global beat index (bar times beatsPerMeasure plus beat in bar) and goes through
 * findOrCreateBeat, so repeated calls for the same beat update one shared record. Beats start out
 * passed and each input then clears or replaces that verdict. Set beatsPerMeasure and the beat
 * duration before adding data, since they shape the index; for stage 2, run
 * finalizeStage2PitchBeats before calculateScore, and call clear to start over.
 */
package com.alsanex.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BeatEvaluator — 拍点评价器
 *
 * 各引擎通过 addPitchNote / addRhythmBeat / addTempoBeat 等接口写入拍级数据，
 * 评分计算、拍级标记、过关统计由此类处理。
 */
public class BeatEvaluator {
    private static final String TAG = "BeatEvaluator";

    /**
     * Selects the scoring formula in calculateScore; values 1 to 6 have a case, and any other
     * value leaves the score at zero.
     */
    private final int stageId;

    // 每小节拍数
    private int beatsPerMeasure = 4;
    // 每拍的理论时长 (ms)
    private float beatDurationMs = 500f;

    // ============ 可调阈值 ============
    /** 节奏偏差容差 (25%) */
    private float rhythmTolerance = 0.25f;
    /** 节拍偏差容差 (5%) */
    private float tempoTolerance = 0.05f;
    /** 音准偏差阈值 (cent) */
    private float pitchGreenThreshold = 20f;   // ★绿
    private float pitchYellowThreshold = 40f;   // ★☆黄
    private float pitchThreshold = 50f;

    // ============ 拍级结果存储 ============
    // 按全局拍索引 barIndex * beatsPerMeasure + beatInBar 查找
    private final List<BeatResult> allBeats = new ArrayList<>();

    // ============ 评分结果 ============
    private StagePassInfo passInfo = new StagePassInfo();

    public BeatEvaluator(int stageId) {
        this.stageId = stageId;
    }

    public void setBeatsPerMeasure(int beatsPerMeasure) {
        this.beatsPerMeasure = beatsPerMeasure;
    }

    public void setBeatDurationMs(float durationMs, int bpm) {
        // A positive bpm takes priority over the given duration: 120 bpm gives 60000 / 120 = 500
        // ms per beat, while a bpm of zero or less falls back to durationMs.
        this.beatDurationMs = bpm > 0 ? (60000f / bpm) : durationMs;
    }

    // ========== 各引擎调用的接口 ==========

    /**
     * Pitch 引擎调用：记录每个检测到的音符
     * 逻辑：收集所有音符的音准数据，按拍聚合，每拍记录均值偏差
     *
     * @param onsetTimeMs        音符起始时间
     * @param centDeviation      偏差值（cent）
     * @param notePassed         该音是否通过
     * @param startMeasureTimeMs 当前小节起始时间
     * @param currentBarIndex    当前小节索引
     */
    public void addPitchNote(float onsetTimeMs, float centDeviation, boolean notePassed,
                             float startMeasureTimeMs, int currentBarIndex) {
        // 计算全局拍索引
        float offsetMs = Math.max(0, onsetTimeMs - startMeasureTimeMs);
        // Falls back to 500 ms so a zero or negative duration cannot divide by zero. Example with
        // 500 ms beats: onset 1700 and bar start 500 give offset 1200 and beat 2, which in bar 3
        // of a 4-beat measure is global beat 14.
        float durMs = beatDurationMs > 0 ? beatDurationMs : 500f;
        int beatInBar = (int)(offsetMs / durMs);
        // Notes past the end of the bar are pinned to its last beat: offset 2600 ms would give
        // beat 5 but becomes 3. A note before the bar start was already clamped to offset 0, which
        // is beat 0.
        beatInBar = Math.min(beatInBar, beatsPerMeasure - 1);

        int globalBeatIndex = currentBarIndex * beatsPerMeasure + beatInBar;

        BeatResult br = findOrCreateBeat(currentBarIndex, beatInBar, globalBeatIndex);
        br.hasData = true;

        // 按拍聚合音准：记录多个音的均值偏差
        br.pitchNoteCount++;
        // avgCentDeviation stays -1 until the first note arrives, which is how that first note is
        // recognised, and absolute values keep sharp and flat errors from cancelling. Later notes
        // update a running mean: a mean of 10 over one note plus a 30-cent note gives (10 × 1 +
        // 30) / 2 = 20.
        if (br.avgCentDeviation < 0) {
            // 第一个音：直接作为初始值
            br.avgCentDeviation = Math.abs(centDeviation);
            br.minCentDeviation = Math.abs(centDeviation);
        } else {
            // 滑动均值
            br.avgCentDeviation = (br.avgCentDeviation * (br.pitchNoteCount - 1) + Math.abs(centDeviation)) / br.pitchNoteCount;
            if (Math.abs(centDeviation) < br.minCentDeviation) {
                br.minCentDeviation = Math.abs(centDeviation);
            }
        }

        // 该音未通过则该拍标记为未通过
        if (!notePassed) {
            // A failed note only ever clears the verdict, so one bad note fails the whole beat,
            // but a later rhythm or tempo call on the same beat overwrites it.
            br.passed = false;
        }
    }

    /**
     * Rhythm 引擎调用：记录单拍节奏结果
     *
     * @param refDurationMs  参考音时值
     * @param userDurationMs 用户音时值
     */
    public void addRhythmBeat(int barIndex, int beatInBar, float refDurationMs, float userDurationMs) {
        // The index depends on beatsPerMeasure at call time, so the same bar and beat reported
        // before and after changing it land in different records.
        int globalBeatIndex = barIndex * beatsPerMeasure + beatInBar;
        BeatResult br = findOrCreateBeat(barIndex, beatInBar, globalBeatIndex);
        br.hasData = true;

        br.refDurationMs = refDurationMs;
        br.userDurationMs = userDurationMs;

        // 计算时值偏差比例（参考时值至少按 1ms 计）
        float refMs = refDurationMs < 1 ? 1 : refDurationMs;
        // Signed ratio: a 400 ms reference with 480 ms played gives +0.2, which is within the 0.25
        // tolerance and passes, while 520 ms gives +0.3 and fails. References under 1 ms count as
        // 1 ms, so the division never uses zero.
        float durDev = (userDurationMs - refMs) / refMs;
        br.rhythmDeviation = durDev;

        // 过关判定：时值偏差 <= 容差即通过
        boolean durPass = Math.abs(durDev) <= rhythmTolerance;

        br.rhythmPass = durPass;
        // Assigns the verdict outright, replacing whatever pitch or tempo data set earlier for
        // this beat.
        br.passed = durPass;
    }

    /**
     * Tempo 引擎调用：记录单拍节拍结果
     *
     * @param currentBpm       当前测量到的 BPM
     * @param referenceBpm     参考曲目 BPM
     */
    public void addTempoBeat(int barIndex, int beatInBar, float currentBpm, float referenceBpm) {
        int globalBeatIndex = barIndex * beatsPerMeasure + beatInBar;
        BeatResult br = findOrCreateBeat(barIndex, beatInBar, globalBeatIndex);
        br.hasData = true;

        // Relative BPM error: 123 against 120 is 0.025 and counts as stable under the 0.05
        // tolerance, while 130 is about 0.083 and does not. With no positive reference the
        // deviation is 0, so the beat counts as stable.
        float bpmDev = referenceBpm > 0
                ? (currentBpm - referenceBpm) / referenceBpm
                : 0;
        br.bpmDeviation = bpmDev;

        // BPM 偏差 <= 容差 → 稳定
        boolean bpmOK = Math.abs(bpmDev) <= tempoTolerance;
        br.tempoStable = bpmOK;
        br.passed = bpmOK;
    }

    /**
     * Tempo 引擎调用：批量回填多个小节的节拍稳定性结果
     *
     * @param stableMeasures 稳定的小节索引列表
     * @param totalMeasures  总小节数
     */
    public void addTempoFromMeasureStability(List<Integer> stableMeasures, int totalMeasures) {
        // Creates or overwrites a record for every beat of bars 0 to totalMeasures - 1, and every
        // beat in a bar takes the bar's verdict. Bars missing from stableMeasures fail.
        for (int m = 0; m < totalMeasures; m++) {
            boolean stable = stableMeasures.contains(m);
            for (int b = 0; b < beatsPerMeasure; b++) {
                int globalBeat = m * beatsPerMeasure + b;
                BeatResult br = findOrCreateBeat(m, b, globalBeat);
                br.hasData = true;
                br.tempoStable = stable;
                br.passed = stable;
            }
        }
    }

    // ========== 评分计算 ==========

    /**
     * 根据当前 stageId 和已采集的拍级数据计算评分
     */
    public StagePassInfo calculateScore() {
        // Rebuilt from scratch on every call, so the result reflects all add and finalize calls
        // made so far.
        passInfo = new StagePassInfo();
        int totalBeats = 0;
        int passedBeats = 0;
        Set<Integer> measuresSeen = new HashSet<>();
        Set<Integer> measuresPassed = new HashSet<>();

        for (BeatResult br : allBeats) {
            if (!br.hasData) continue;
            totalBeats++;
            measuresSeen.add(br.barIndex);
            if (br.passed) {
                passedBeats++;
                // A bar counts as passed as soon as any one of its beats passed, whereas
                // countPerfectMeasures needs all of them.
                measuresPassed.add(br.barIndex);
            }
        }

        passInfo.totalBeats = totalBeats;
        passInfo.passedBeats = passedBeats;
        passInfo.totalMeasures = measuresSeen.size();
        passInfo.passedMeasures = measuresPassed.size();

        // Example for stage 2: 10 passed beats and 1 perfect bar give 10 × 5 + 1 × 10 = 60. Stages
        // 2 and 3 share a formula.
        switch (stageId) {
            case 1: passInfo.cumulativeScore = passInfo.passedMeasures * 10 + countPerfectMeasures() * 5; break;
            case 2: passInfo.cumulativeScore = passInfo.passedBeats * 5 + countPerfectMeasures() * 10; break;
            case 3: passInfo.cumulativeScore = passInfo.passedBeats * 5 + countPerfectMeasures() * 10; break;
            case 4: passInfo.cumulativeScore = passInfo.passedMeasures * 15; break;
            case 5: passInfo.cumulativeScore = passInfo.passedMeasures * 10; break;
            case 6: passInfo.cumulativeScore = 0; break;
        }

        return passInfo;
    }

    /**
     * A bar is perfect when every beat with data in it passed: the first beat seen sets true, and
     * any failing beat sets false, which nothing later resets.
     */
    private int countPerfectMeasures() {
        HashMap<Integer, Boolean> measurePerfect = new HashMap<>();
        for (BeatResult br : allBeats) {
            if (!br.hasData) continue;
            if (!measurePerfect.containsKey(br.barIndex))
                measurePerfect.put(br.barIndex, true);
            if (!br.passed)
                measurePerfect.put(br.barIndex, false);
        }
        int count = 0;
        for (boolean p : measurePerfect.values()) { if (p) count++; }
        return count;
    }

    // ========== 内部工具 ==========

    private BeatResult findOrCreateBeat(int barIndex, int beatInBar, int globalBeatIndex) {
        // Linear search by global index, so each lookup grows with the number of recorded beats.
        for (BeatResult br : allBeats) {
            if (br.globalBeatIndex == globalBeatIndex) return br;
        }
        BeatResult br = new BeatResult();
        br.barIndex = barIndex;
        br.beatInBar = beatInBar;
        br.globalBeatIndex = globalBeatIndex;
        // New beats start passed; pitch data can only clear this, while rhythm and tempo data
        // replace it.
        br.passed = true; // 默认通过，等待引擎数据来修正
        allBeats.add(br);
        return br;
    }

    public void clear() {
        allBeats.clear();
        // Also resets the summary, so getPassInfo returns zeros until calculateScore runs again.
        passInfo = new StagePassInfo();
    }

    /**
     * Stage2 音准统一判定收尾方法。
     * 根据每拍平均偏差值判定通过/失败。
     * - 通过：该拍有音符且平均音分偏差在黄色阈值以内
     * - 失败：该拍无音符数据或平均音分偏差 > 黄色阈值
     */
    public void finalizeStage2PitchBeats() {
        for (BeatResult br : allBeats) {
            if (!br.hasData) continue;
            boolean pass;
            // Beats filled only by rhythm or tempo data have no pitch notes and fail here, which
            // overrides their earlier verdict.
            if (br.pitchNoteCount <= 0 || br.avgCentDeviation < 0) {
                // 该拍无音符数据，判为未通过
                pass = false;
            } else {
                // 根据平均偏差值判定：在黄色阈值以内即通过
                pass = br.avgCentDeviation <= pitchYellowThreshold;
            }
            // Example: a mean of 30 cents passes and 45 cents fails against the inclusive 40-cent
            // limit.
            br.passed = pass;
            // 同步颜色等级用于显示（无音准数据时保持不变）
            if (br.avgCentDeviation >= 0) {
                // Reuses rhythmColorLevel as the pitch display colour: 15 cents is green, 30 is
                // yellow and 45 is red, using the inclusive 20 and 40 thresholds.
                if (br.avgCentDeviation <= pitchGreenThreshold) {
                    br.rhythmColorLevel = 0; // 绿
                } else if (br.avgCentDeviation <= pitchYellowThreshold) {
                    br.rhythmColorLevel = 1; // 黄
                } else {
                    br.rhythmColorLevel = 2; // 红
                }
            }
        }
    }

    /**
     * The list is copied but the BeatResult objects are shared, so changing them through the copy
     * changes this evaluator's data.
     */
    public List<BeatResult> getAllResults() { return new ArrayList<>(allBeats); }
    /**
     * Returns the result of the last calculateScore, or an empty summary before the first call or
     * after clear.
     */
    public StagePassInfo getPassInfo() { return passInfo; }

    // ========== 数据结构 ==========

    public static class BeatResult {
        public int globalBeatIndex;
        public int barIndex;
        public int beatInBar;

        // 音准层
        public float noteAccuracy = -1;
        public int noteTotal = 0;
        public int noteCorrect = 0;
        /**
         * A value of -1 marks a beat that has no pitch note yet.
         */
        public float avgCentDeviation = -1; // 按拍聚合的平均音准偏差（cent），多个音的均值
        public int pitchNoteCount = 0;       // 该拍的音符数量
        public float minCentDeviation = 0;   // 该拍最小的音准偏差（cent）

        // 节奏层（时值偏差）
        public float refDurationMs = 0;    // 参考音时值（ms）
        public float userDurationMs = 0;   // 用户音时值（ms）
        public boolean rhythmPass = false;
        public float rhythmDeviation = 0;  // 时值偏差比例
        /**
         * Set by finalizeStage2PitchBeats from the pitch deviation.
         */
        public int rhythmColorLevel = 0;    // 0=绿 1=黄 2=红

        // 节拍层
        public float bpmDeviation = 0;     // BPM相对偏差
        public boolean tempoStable = false;

        // 通用
        public boolean passed = false;
        public boolean hasData = false;

        public String getBeatLabel() {
            // Indices are 0-based internally and shown 1-based, so bar 0, beat 2 reads as bar 1,
            // beat 3.
            return "第" + (barIndex + 1) + "小节·第" + (beatInBar + 1) + "拍";
        }

        @Override
        public String toString() {
            return getBeatLabel() + " passed=" + passed + " hasData=" + hasData;
        }
    }

    public static class StagePassInfo {
        public int totalBeats = 0;
        public int passedBeats = 0;
        public int totalMeasures = 0;
        public int passedMeasures = 0;
        public int cumulativeScore = 0;

        /**
         * Percentage of beats passed: 7 of 8 gives 87.5, and no beats gives 0 instead of dividing
         * by zero.
         */
        public float getPassRate() {
            return totalBeats > 0
                    ? (float) passedBeats / totalBeats * 100f
                    : 0;
        }

        public String getSummary() {
            // The rate is printed with no decimals, so 87.5 shows as 88%.
            return "通过 " + passedMeasures + "/" + totalMeasures + " 小节，" +
                   "拍级正确率 " + String.format("%.0f%%", getPassRate()) + "，" +
                   "累计积分 " + cumulativeScore;
        }
    }
}
