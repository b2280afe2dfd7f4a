/*
 * Scores a performance measure by measure, then rolls the measures up into a report with problem
 * bars, a letter rating and practice advice. Callers open a bar with startMeasure, which appends a
 * MeasureResult that later calls fill, feed it through recordNoteDetection and recordNewNoteOnset,
 * and close it with finishMeasure, which computes its total. generateReport must come after the
 * bars are finished: it runs identifyProblemBars to fill the shared summary and each bar's
 * problemType, and generatePracticeSuggestions reads both. updateCalibration is separate: it
 * smooths a timing offset from recent onset deviations.
 */
package com.alsanex.evaluation;

import com.alsanex.music.ScoreView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小节评估器
 * 核心功能：
 * 1. 小节划分与评估
 * 2. 问题小节标识
 * 3. 自适应校准
 * 4. 可视化数据生成
 * 5. 评分系统
 */
public class MeasureEvaluator {
    
    // ==================== 评分权重配置 ====================
    private static final float WEIGHT_PITCH = 0.35f;
    /**
     * With WEIGHT_PITCH the five weights add to 1.0, so when every sub-score is within 0..100 the
     * weighted total is too.
     */
    private static final float WEIGHT_RHYTHM = 0.30f;
    private static final float WEIGHT_STABILITY = 0.15f;
    private static final float WEIGHT_DYNAMICS = 0.10f;
    private static final float WEIGHT_CONSISTENCY = 0.10f;
    
    // 音准容差（音分）
    private static final float PITCH_TOLERANCE_CENTS = 50f;
    
    // ==================== 模式配置 ====================
    
    public enum EvaluationMode {
        BEGINNER,     // 初学者
        PROFESSIONAL; // 专业
    }
    
    /**
     * The field defaults match the beginner rhythm tolerance, but calibration uses 0.3 and 8 until
     * setMode runs; setMode(BEGINNER) changes them to 0.5 and 6.
     */
    private EvaluationMode mode = EvaluationMode.BEGINNER;
    /**
     * Fraction of one beat that an onset may differ by and still count as on time: 0.30 of a 500
     * ms beat gives 150 ms.
     */
    private float rhythmToleranceRatio = 0.30f;
    /**
     * Weight given to the newest median in the running offset average; 1 would jump straight to
     * the median, values near 0 move slowly.
     */
    private float calibrationSpeed = 0.3f;
    /**
     * Maximum number of recent deviations kept for the median; the oldest is dropped once this is
     * exceeded.
     */
    private int calibrationWindow = 8;
    private long calibratedOffsetMs = 0;
    /**
     * Starts at -1 so that note index 0 is accepted by the first updateCalibration call.
     */
    private long lastCalibratedBeatIndex = -1;
    
    // ==================== 节拍配置 ====================
    
    private float beatDurationSec = 0.5f;
    /**
     * Kept in step with beatDurationSec by setBpm; used for rhythm tolerance, interval-to-symbol
     * ratios and the calibration gate.
     */
    private float beatDurationMs = 500f;
    private List<Long> allOnsetTimes = new ArrayList<>();
    
    // ==================== 小节记录 ====================
    
    private List<MeasureResult> measureResults = new ArrayList<>();
    private int currentMeasureIndex = 0;
    
    // ==================== 问题小节识别 ====================
    
    private List<Integer> problemBarIndices = new ArrayList<>();
    /**
     * Used both for a bar's total and for its pitch and rhythm sub-scores when classifying a
     * problem bar.
     */
    private static final int PROBLEM_BAR_THRESHOLD = 60;
    /**
     * Reset and refilled by identifyProblemBars; stays all zero until that has run.
     */
    private BarEvaluationSummary summary = new BarEvaluationSummary();
    
    // ==================== 评估工具 ====================
    
    private com.alsanex.evaluation.KeyBasedPitchScorer keyScorer = new com.alsanex.evaluation.KeyBasedPitchScorer();
    /**
     * Sliding window of accepted timing deviations in ms, in arrival order, read by
     * updateCalibration.
     */
    private List<Long> calibrationHistory = new ArrayList<>();
    
    // ==================== MeasureResult ====================
    
    public static class MeasureResult {
        public int measureIndex;
        public int totalNotes = 0;
        public int correctPitchNotes = 0;
        public int correctRhythmNotes = 0;
        /**
         * pitchScore, rhythmScore and stabilityScore are reassigned on each recorded note, so a
         * bar keeps the values from its latest note.
         */
        public float pitchScore = 0;
        public float rhythmScore = 0;
        public float stabilityScore = 0;
        public float dynamicsScore = 0;
        public float consistencyScore = 0;
        public float totalScore = 0;
        public String comment = "";
        public ProblemType problemType = ProblemType.NONE;
        public boolean isProblemBar = false;
        public List<Float> pitchErrors = new ArrayList<>();
        public List<Float> rhythmErrors = new ArrayList<>();
        
        // === 可视化数据 ===
        public List<Long> onsetTimes = new ArrayList<>();
        /**
         * One entry per recordNoteDetection call; dynamics and consistency in calculateTotalScore
         * are derived only from this list.
         */
        public List<Float> volumeHistory = new ArrayList<>();
        public List<String> pitchSequence = new ArrayList<>();
        /**
         * Filled by finishMeasure with one symbol per gap between consecutive onsets, so n onsets
         * give n-1 symbols.
         */
        public String rhythmSymbols = "";
        
        // === 节奏型分析 ===
        public String rhythmPatternName = "";
        /**
         * Top match confidence scaled to 0..100; stays 0 when fewer than two onsets were recorded
         * or the analysis threw.
         */
        public float rhythmPatternScore = 0;
        
        public MeasureResult(int index) {
            this.measureIndex = index;
        }
        
        /** 计算总分 */
        public void calculateTotalScore() {
            // 动态评估
            if (!volumeHistory.isEmpty()) {
                // Dynamics rewards a volume spread near 0.6 of the mean. For volumes 40, 60, 80:
                // range 40, mean 60, ratio 0.667, deviation 0.067, score about 94.7.
                float maxVol = 0, minVol = 100, avgVol = 0;
                for (float v : volumeHistory) {
                    if (v > maxVol) maxVol = v;
                    if (v < minVol) minVol = v;
                    avgVol += v;
                }
                avgVol /= volumeHistory.size();
                float range = maxVol - minVol;
                float dynamicsIdeal = 0.6f;
                // Math.max(1, avgVol) keeps the divisor at least 1, so silence or tiny volumes
                // cannot divide by zero.
                float dynamicsDeviation = Math.abs((range / Math.max(1, avgVol)) - dynamicsIdeal);
                dynamicsScore = Math.max(0, Math.min(100, 100 - dynamicsDeviation * 80));
                
                // Consistency subtracts three times the population standard deviation: for 40, 60,
                // 80 the deviation is about 16.3, giving about 51.
                float sumSq = 0;
                for (float v : volumeHistory) { float d = v - avgVol; sumSq += d * d; }
                consistencyScore = Math.max(0, 100 - (float) Math.sqrt(sumSq / volumeHistory.size()) * 3);
            } else {
                // A bar with no notes gets zero for both volume dimensions, which pulls its
                // weighted total down.
                dynamicsScore = 0;
                consistencyScore = 0;
            }
            
            // 加权计算：节奏分中 30% 来自节奏型匹配
            totalScore = (rhythmPatternScore * 0.3f + rhythmScore * (1.0f - 0.3f)) * WEIGHT_RHYTHM +
                         pitchScore * WEIGHT_PITCH +
                         stabilityScore * WEIGHT_STABILITY +
                         dynamicsScore * WEIGHT_DYNAMICS +
                         consistencyScore * WEIGHT_CONSISTENCY;
            
            // Set here from the final total; problemType is not chosen here but later, by
            // identifyProblemBars.
            isProblemBar = totalScore < PROBLEM_BAR_THRESHOLD;
            generateComment();
        }
        
        private void generateComment() {
            // Bands are lower-inclusive: 90 and above is the top text, 59.9 falls into the last
            // one.
            if (totalScore >= 90) comment = "完美！";
            else if (totalScore >= 80) comment = "很好";
            else if (totalScore >= 70) comment = "不错";
            else if (totalScore >= 60) comment = "加油";
            else comment = "需练习";
        }
    }
    
    /**
     * identifyProblemBars assigns PITCH, RHYTHM or TEMPO to a problem bar; other bars keep NONE.
     */
    public enum ProblemType {
        NONE,
        PITCH,
        RHYTHM,
        TEMPO,
        EXPRESSION;
    }
    
    public static class BarEvaluationSummary {
        /**
         * Counters are recomputed from scratch by identifyProblemBars on each call.
         */
        public int problemBarCount = 0;
        public int pitchProblemCount = 0;
        public int rhythmProblemCount = 0;
        public int tempoProblemCount = 0;
        public int expressionProblemCount = 0;
        
        public String getSummaryText() {
            return String.format("问题小节: %d个 (音准%d 节奏%d 速度%d)", 
                problemBarCount, pitchProblemCount, rhythmProblemCount, tempoProblemCount);
        }
    }
    
    // ==================== 核心方法 ====================
    
    /**
     * 设置评估模式
     */
    public void setMode(EvaluationMode mode) {
        // Switching mode overwrites the tolerance and calibration settings; the professional
        // tolerance at 120 BPM is 0.12 × 500 = 60 ms.
        this.mode = mode;
        if (mode == EvaluationMode.BEGINNER) {
            rhythmToleranceRatio = 0.30f;
            calibrationSpeed = 0.5f;
            calibrationWindow = 6;
        } else {
            rhythmToleranceRatio = 0.12f;
            calibrationSpeed = 0.1f;
            calibrationWindow = 12;
        }
    }
    
    /**
     * 设置调号信息
     */
    public void setKeySignature(String keyName) {
        if (keyScorer != null) {
            keyScorer.setKey(keyName);
        }
    }
    
    /**
     * 设置 BPM
     */
    public void setBpm(int bpm) {
        // At 120 BPM this gives 0.5 s and 500 ms per beat; both fields must change together
        // because different steps read each unit.
        this.beatDurationSec = 60f / bpm;
        this.beatDurationMs = 60000f / bpm;
    }
    
    /** 开始新小节 */
    public void startMeasure(int measureIndex) {
        currentMeasureIndex = measureIndex;
        // Every later record and finish call works on the last appended bar, so bars are expected
        // to be opened in playing order.
        measureResults.add(new MeasureResult(measureIndex));
    }
    
    /**
     * 记录音符检测结果
     */
    public void recordNoteDetection(com.alsanex.music.ScoreView.Note note, double frequency, 
                                     long noteStartTime, long recordStartTime, double volume,
                                     String pitchName) {
        // Notes that arrive before any startMeasure are ignored.
        if (measureResults.isEmpty()) return;
        
        MeasureResult currentMeasure = measureResults.get(measureResults.size() - 1);
        currentMeasure.totalNotes++;
        currentMeasure.volumeHistory.add((float) volume);
        
        if (pitchName != null && !pitchName.isEmpty()) {
            currentMeasure.pitchSequence.add(pitchName);
        }
        
        // ===== 音准评分 =====
        int detectedMidi = frequencyToMidiNote(frequency);
        // The expected frequency is rebuilt from the score note's MIDI number using A4 = 440 Hz.
        double expectedFreq = midiToFrequency(note.midiNote);
        // Absolute deviation in cents; a non-positive frequency on either side yields 0 and so
        // counts as in tune.
        double centsError = Math.abs(calculateCentsError(expectedFreq, frequency));
        
        if (centsError <= PITCH_TOLERANCE_CENTS) {
            currentMeasure.correctPitchNotes++;
        }
        
        // 音准基础分
        float baseScore = (float) (100.0 - Math.min(100.0, centsError / PITCH_TOLERANCE_CENTS * 100.0));
        
        // 调性加权分
        float keyScore = 100f;
        // The key scorer receives the detected MIDI note and the cents error capped at 100; its
        // latest score then feeds the blend below.
        if (keyScorer != null) {
            keyScorer.evaluateNote(detectedMidi, (float) Math.min(100.0, centsError));
            keyScore = keyScorer.getLatestKeyScore();
        }
        // The 30% key and 70% base blend: 25 cents off gives base 50, and with a key score of 100
        // the pitch score is 30 + 35 = 65.
        currentMeasure.pitchScore = Math.min(100f, keyScore * 0.3f + baseScore * (1.0f - 0.3f));
        
        // ===== 节奏评分 =====
        long timeDiff = Math.abs(recordStartTime - noteStartTime);
        // Tolerance scales with tempo and mode, and the score falls linearly to 0 at the
        // tolerance: with 150 ms, a 75 ms offset scores 50.
        float toleranceMs = beatDurationMs * rhythmToleranceRatio;
        if (timeDiff <= toleranceMs) {
            currentMeasure.correctRhythmNotes++;
        }
        // Dividing by a tolerance of 0 (zero tolerance ratio) gives an infinite or NaN ratio,
        // which Math.min cannot keep in range.
        currentMeasure.rhythmScore = 100 - Math.min(100, (float)(timeDiff / toleranceMs) * 100);
        
        // ===== 稳定性评分 =====
        currentMeasure.stabilityScore = calculateStabilityScore(currentMeasure);
    }
    
    /** 稳定性评分：音准正确率与节奏正确率的平均值 */
    private float calculateStabilityScore(MeasureResult result) {
        // Uses running counts for the whole bar, so unlike pitch and rhythm scores it reflects
        // every note so far; e.g. 3 of 4 in tune and 2 of 4 on time gives 62.5.
        int total = result.totalNotes;
        if (total == 0) return 0;
        float pitchAccuracy = (float) result.correctPitchNotes / total * 100;
        float rhythmAccuracy = (float) result.correctRhythmNotes / total * 100;
        return (pitchAccuracy + rhythmAccuracy) / 2;
    }
    
    /**
     * 记录新音符起始时间（用于节奏型识别）
     */
    public void recordNewNoteOnset(long timestamp) {
        // Onsets go to the current bar for pattern and symbol analysis and to a list spanning the
        // whole run.
        if (measureResults.isEmpty()) return;
        MeasureResult currentMeasure = measureResults.get(measureResults.size() - 1);
        currentMeasure.onsetTimes.add(timestamp);
        allOnsetTimes.add(timestamp);
    }
    
    /**
     * 结束当前小节评估
     */
    public MeasureResult finishMeasure() {
        if (measureResults.isEmpty()) return null;
        MeasureResult currentMeasure = measureResults.get(measureResults.size() - 1);
        
        // --- 节奏型分析 ---
        try {
            // At least two onsets are needed to form one interval.
            if (currentMeasure.onsetTimes.size() >= 2) {
                // Intervals are converted from ms to seconds because the matcher is given the beat
                // length in seconds.
                float[] intervalsSec = new float[currentMeasure.onsetTimes.size() - 1];
                for (int i = 0; i < intervalsSec.length; i++) {
                    intervalsSec[i] = (currentMeasure.onsetTimes.get(i + 1) 
                        - currentMeasure.onsetTimes.get(i)) / 1000f; // ms→秒
                }
                List<com.alsanex.evaluation.RhythmPatternMatcher.RhythmMatchResult> matches = 
                    com.alsanex.evaluation.RhythmPatternMatcher.analyze(intervalsSec, beatDurationSec);
                // Only the first returned match is used, taking its pattern name or the fallback
                // text when the pattern is null.
                if (matches != null && !matches.isEmpty()) {
                    currentMeasure.rhythmPatternName = matches.get(0).pattern != null 
                        ? matches.get(0).pattern.name : "未知";
                    currentMeasure.rhythmPatternScore = matches.get(0).confidence * 100f;
                }
            }
        } catch (Exception e) {
            // 节奏型识别失败不影响主评分
        }
        
        // --- 节奏符号化 ---
        if (currentMeasure.onsetTimes.size() >= 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < currentMeasure.onsetTimes.size(); i++) {
                double interval = currentMeasure.onsetTimes.get(i) - currentMeasure.onsetTimes.get(i - 1);
                // Ratio of the gap to one beat, with 500 ms as a fallback divisor; at 500 ms per
                // beat a 500 ms gap gives 1.0 and a 250 ms gap gives 0.5.
                double ratio = interval / (beatDurationMs > 0 ? beatDurationMs : 500);
                // Bands are checked from the longest down, so each ratio lands in the first band
                // whose lower bound it reaches.
                if (ratio >= 1.5) sb.append("\uD834\uDD5D");         // 全音符
                else if (ratio >= 0.8) sb.append("\u2669");           // ♩ 四分音符
                else if (ratio >= 0.4) sb.append("\u266A");           // ♪ 八分音符
                else if (ratio >= 0.2) sb.append("\u266B");           // ♫ 十六分音符
                else sb.append("\uD834\uDD62");                        // 碎音
            }
            currentMeasure.rhythmSymbols = sb.toString();
        }
        
        // --- 总分计算 ---
        currentMeasure.calculateTotalScore();
        
        // Returns the same object held in the bar list, so later changes from identifyProblemBars
        // are visible through it.
        return currentMeasure;
    }
    
    /** 生成练习建议 */
    public List<String> generatePracticeSuggestions() {
        // Reads the summary and problemType values filled by identifyProblemBars; called directly
        // before that runs, they still hold zeros and NONE.
        List<String> suggestions = new ArrayList<>();
        
        if (measureResults.isEmpty()) {
            suggestions.add("请先完成演奏练习");
            return suggestions;
        }
        
        BarEvaluationSummary s = summary;
        
        if (s.pitchProblemCount > 0)
            suggestions.add(String.format("音准问题：第%s小节音准偏差，建议使用调音器辅助练习", 
                getProblemBarString(ProblemType.PITCH)));
        if (s.rhythmProblemCount > 0)
            suggestions.add(String.format("节奏问题：第%s小节节奏不稳，建议打开节拍器慢练", 
                getProblemBarString(ProblemType.RHYTHM)));
        if (s.tempoProblemCount > 0)
            suggestions.add(String.format("速度问题：第%s小节速度变化大，建议使用节拍器固定速度", 
                getProblemBarString(ProblemType.TEMPO)));
        
        // 基于问题小节数量的总结评语
        if (problemBarIndices.isEmpty()) {
            // Advice tiers follow the count of problem bars: none, up to 2, up to 5, or more than
            // 5.
            suggestions.add("\uD83C\uDF89 演奏完美！继续保持！");
        } else if (problemBarIndices.size() <= 2) {
            suggestions.add("整体表现不错，只需针对性练习问题小节");
        } else if (problemBarIndices.size() <= 5) {
            suggestions.add("有几个小节需要加强，建议分段练习");
        } else {
            suggestions.add("建议从慢速开始，逐小节攻克难点");
        }
        
        if (!problemBarIndices.isEmpty()) {
            suggestions.add("\uD83D\uDCA1 练习技巧：先单独练习问题小节，熟练后再连贯演奏");
        }
        
        return suggestions;
    }
    
    /**
     * Lists 1-based bar numbers joined by the Chinese enumeration comma, e.g. bars 2 and 5 become
     * 3、6; empty when no bar has that type.
     */
    private String getProblemBarString(ProblemType type) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (MeasureResult r : measureResults) {
            if (r.totalScore < PROBLEM_BAR_THRESHOLD && r.problemType == type) {
                if (!first) sb.append("、");
                sb.append(r.measureIndex + 1);
                first = false;
            }
        }
        return sb.toString();
    }
    
    /** 识别问题小节 */
    public void identifyProblemBars() {
        // Clearing first makes repeated calls give the same counts instead of adding to earlier
        // ones.
        problemBarIndices.clear();
        summary.problemBarCount = 0;
        summary.pitchProblemCount = 0;
        summary.rhythmProblemCount = 0;
        summary.tempoProblemCount = 0;
        
        for (MeasureResult result : measureResults) {
            if (result.totalScore < PROBLEM_BAR_THRESHOLD) {
                problemBarIndices.add(result.measureIndex);
                summary.problemBarCount++;
                
                // A problem bar is classified by the first weak sub-score in order pitch, then
                // rhythm; if neither is below 60, it is labelled tempo.
                if (result.pitchScore < PROBLEM_BAR_THRESHOLD) {
                    summary.pitchProblemCount++;
                    result.problemType = ProblemType.PITCH;
                } else if (result.rhythmScore < PROBLEM_BAR_THRESHOLD) {
                    summary.rhythmProblemCount++;
                    result.problemType = ProblemType.RHYTHM;
                } else {
                    summary.tempoProblemCount++;
                    result.problemType = ProblemType.TEMPO;
                }
            }
        }
    }
    
    /** 自适应校准：取近期偏差中位数，按校准速度平滑更新偏移 */
    public long updateCalibration(int noteIndex, long timeDiff) {
        // Repeated calls for the same note index return the current offset without changing the
        // history.
        if (noteIndex == lastCalibratedBeatIndex) return calibratedOffsetMs;
        lastCalibratedBeatIndex = noteIndex;
        
        // Only deviations under 0.4 of a beat (200 ms at 120 BPM) enter the history; larger ones
        // still mark the index as handled.
        if (Math.abs(timeDiff) < beatDurationMs * 0.4f) {
            calibrationHistory.add(timeDiff);
            if (calibrationHistory.size() > calibrationWindow) {
                // Removing from the front keeps the window as the most recent entries.
                calibrationHistory.remove(0);
            }
            if (!calibrationHistory.isEmpty()) {
                List<Long> sorted = new ArrayList<>(calibrationHistory);
                Collections.sort(sorted);
                // For an even count, size/2 takes the upper middle value: [10, 20, 30, 40] gives
                // 30.
                long median = sorted.get(sorted.size() / 2);
                // Exponential smoothing: median 20, speed 0.5, previous offset 0 gives 10; the
                // cast to long truncates toward zero.
                calibratedOffsetMs = (long)(calibrationSpeed * median + (1 - calibrationSpeed) * calibratedOffsetMs);
            }
        }
        return calibratedOffsetMs;
    }
    
    /** 生成评估报告 */
    public PracticeReport generateReport() {
        PracticeReport report = new PracticeReport();
        // The list is copied before the empty check, so an empty run still returns a report with
        // an empty bar list and zero scores.
        report.measureResults = new ArrayList<>(measureResults);
        
        if (measureResults.isEmpty()) return report;
        
        // Must run before averaging and suggestions so that summary, problemBarIndices and each
        // problemType are current.
        identifyProblemBars();
        
        float totalPitch = 0, totalRhythm = 0, totalStability = 0;
        float totalDyn = 0, totalCons = 0, totalScore = 0;
        int totalNotes = 0;
        
        for (MeasureResult result : measureResults) {
            totalPitch += result.pitchScore;
            totalRhythm += result.rhythmScore;
            totalStability += result.stabilityScore;
            totalDyn += result.dynamicsScore;
            totalCons += result.consistencyScore;
            totalScore += result.totalScore;
            totalNotes += result.totalNotes;
        }
        
        int count = measureResults.size();
        report.avgPitchScore = count > 0 ? totalPitch / count : 0;
        report.avgRhythmScore = count > 0 ? totalRhythm / count : 0;
        report.avgStabilityScore = count > 0 ? totalStability / count : 0;
        report.avgDynamicsScore = count > 0 ? totalDyn / count : 0;
        report.avgConsistencyScore = count > 0 ? totalCons / count : 0;
        report.totalScore = count > 0 ? totalScore / count : 0;
        // Assumes four notes per bar as full coverage: 10 notes over 3 bars gives 10/12, or 83,
        // capped at 100.
        report.coverRate = count > 0 ? Math.min(100, (int)((totalNotes / (float)(count * 4)) * 100)) : 0;
        report.rating = calculateRating(report.totalScore);
        report.problemBarCount = summary.problemBarCount;
        report.problemBarIndices = new ArrayList<>(problemBarIndices);
        report.practiceSuggestions = generatePracticeSuggestions();
        
        return report;
    }
    
    /**
     * Thresholds are inclusive lower bounds, so exactly 95 earns the top grade and 69.9 the
     * lowest.
     */
    private String calculateRating(float score) {
        if (score >= 95) return "S";
        else if (score >= 90) return "A+";
        else if (score >= 85) return "A";
        else if (score >= 80) return "B+";
        else if (score >= 75) return "B";
        else if (score >= 70) return "C";
        else return "D";
    }
    
    // ==================== 工具方法 ====================
    
    private int frequencyToMidiNote(double frequency) {
        if (frequency <= 0) return 0;
        // Rounds to the nearest semitone relative to A4 = MIDI 69: 440 Hz maps to 69 and 880 Hz to
        // 81.
        return (int) Math.round(12 * Math.log(frequency / 440.0) / Math.log(2.0) + 69);
    }
    
    private double midiToFrequency(int midiNote) {
        return 440.0 * Math.pow(2, (midiNote - 69) / 12.0);
    }
    
    private double calculateCentsError(double expectedFreq, double actualFreq) {
        // Positive when the played pitch is sharp and negative when flat; 1200 cents make one
        // octave.
        if (expectedFreq <= 0 || actualFreq <= 0) return 0;
        return 1200.0 * Math.log(actualFreq / expectedFreq) / Math.log(2.0);
    }
    
    // ==================== Getter ====================
    
    public List<MeasureResult> getAllResults() { return new ArrayList<>(measureResults); }
    /**
     * These getters return copies of the lists, but the MeasureResult objects inside are shared.
     */
    public List<Integer> getProblemBarIndices() { return new ArrayList<>(problemBarIndices); }
    /**
     * Returns the live summary object, which identifyProblemBars overwrites on each run.
     */
    public BarEvaluationSummary getSummary() { return summary; }
    public long getCalibratedOffsetMs() { return calibratedOffsetMs; }
    public EvaluationMode getMode() { return mode; }
    
    // ==================== 报告类 ====================
    
    public static class PracticeReport {
        public List<MeasureResult> measureResults;
        public float totalScore;
        public String rating;
        public float avgPitchScore;
        public float avgRhythmScore;
        public float avgStabilityScore;
        public float avgDynamicsScore;
        public float avgConsistencyScore;
        public int problemBarCount;
        public List<Integer> problemBarIndices;
        public List<String> practiceSuggestions;
        public int coverRate;
        public long practiceTime;
        public BarEvaluationSummary summary;
        
        public String getSummary() {
            return String.format("总分: %.1f | 评级: %s | 音准: %.1f | 节奏: %.1f",
                totalScore, rating, avgPitchScore, avgRhythmScore);
        }
        
        public String getDetailedReport() {
            StringBuilder sb = new StringBuilder();
            sb.append("【练伴pro】演奏评价报告\n==============================\n\n");
            
            // Star count follows the same 90/80/70/60 bands as the closing comment below.
            String stars = totalScore >= 90 ? "⭐⭐⭐⭐⭐" : 
                          totalScore >= 80 ? "⭐⭐⭐⭐" : 
                          totalScore >= 70 ? "⭐⭐⭐" : 
                          totalScore >= 60 ? "⭐⭐" : "⭐";
            
            sb.append("总成绩: ").append(String.format("%.1f", totalScore))
              .append("分 ").append(stars).append("\n");
            sb.append("评级: ").append(rating == null || rating.isEmpty() ? "待评估" : rating).append("\n\n");
            
            int measureCount = measureResults != null ? measureResults.size() : 0;
            sb.append("本次练习演奏了 ").append(measureCount).append(" 个小节\n");
            if (problemBarCount > 0) {
                sb.append("其中有 ").append(problemBarCount).append(" 个小节需要加强");
                if (problemBarIndices != null && !problemBarIndices.isEmpty()) {
                    sb.append(" (第");
                    // At most five bar numbers are printed, converted to 1-based, with an ellipsis
                    // when there are more.
                    for (int i = 0; i < Math.min(problemBarIndices.size(), 5); i++) {
                        if (i > 0) sb.append("、");
                        sb.append(problemBarIndices.get(i) + 1);
                    }
                    if (problemBarIndices.size() > 5) sb.append("...");
                    sb.append("小节)");
                }
                sb.append("\n");
            } else if (measureCount > 0) {
                sb.append("所有小节表现优秀，继续保持!\n");
            }
            
            sb.append("\n维度评分:\n");
            sb.append("  音准: ").append(String.format("%.1f", avgPitchScore)).append("分\n");
            sb.append("  节奏: ").append(String.format("%.1f", avgRhythmScore)).append("分\n");
            sb.append("  稳定: ").append(String.format("%.1f", avgStabilityScore)).append("分\n");
            sb.append("  练习时长: ").append(practiceTime).append("秒\n\n");
            
            String comment;
            if (totalScore >= 90) comment = "非常出色，已经是高水平演奏者!";
            else if (totalScore >= 80) comment = "表现优秀，基本功扎实，继续加油!";
            else if (totalScore >= 70) comment = "中等偏上，有针对性的练习可以快速提升。";
            else if (totalScore >= 60) comment = "基础尚可，建议针对薄弱维度加强练习。";
            else comment = "建议连接练伴硬件获取更精准的逐项分析。";
            
            sb.append("寄语: ").append(comment);
            sb.append("\n\n—— 练伴pro · AI音乐陪练");
            return sb.toString();
        }
        
        /** 各小节总分（热力图数据） */
        public List<Integer> getHeatmapData() {
            List<Integer> heatmap = new ArrayList<>();
            if (measureResults == null) return heatmap;
            
            for (MeasureResult result : measureResults) {
                // The cast truncates, so a bar total of 79.9 appears as 79.
                heatmap.add((int)(result.totalScore));
            }
            return heatmap;
        }
    }
}
