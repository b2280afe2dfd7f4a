package com.alsanex.audio;

import android.util.Log;

import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.ExpressionEngine;
import com.alsanex.v2.engine.StepMachine;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// ═══════════════════════════════════════════════════════════════
//  OfflineAnalyzer — 乐谱对照录播分析引擎
//
//  - analyze(): 主入口，走完整 Pitch→Segment→Rhythm→Score 流水线
//  - analyzeFromServerNotes(): 服务器分析结果转换
//  - setConfig / setKeySignature / setExpectedKey: 课前配置
//  - setReferenceNotes / setReferenceRhythm: 服务器返回参考数据
//  - setMode / setHardwareMode: 模式切换
//  - setReferenceData / setVoiceModelData: 智能陪练数据注入
//  - setOnProgressListener
// ═══════════════════════════════════════════════════════════════

public class OfflineAnalyzer {

    private static final String TAG = "OfflineAnalyzer";

    // ==================== 内部数据类 ====================

    /** 识别出的音符/音节事件 */
    public static class NoteEvent {
        public float frequency;      // 音高 Hz
        public int midiNote;         // MIDI 音高
        public String noteName;      // 音名（C4 等）
        public float startTimeMs;    // 起始时间 ms
        public float endTimeMs;      // 结束时间 ms
        public float durationMs;     // 时长 ms
        public float confidence;     // 置信度 0-1
        public float stability;      // 稳定度 0-100（音高在音符内的波动）
        public float rmsEnergy;      // 能量 0-1

        // ——— 参考比对字段 ———
        public float referenceFreq = 0;        // 参考音高 Hz（智能陪练用）
        /**
         * Positive when the user's note is above the reference, computed as 1200·log2(user/ref);
         * for example 452 Hz against 440 Hz gives about +47 cents.
         */
        public float centDeviation = 0;        // 与参考的偏差 cents
        /**
         * Only meaningful when hasReference is true, because notes that were never aligned keep
         * this default of true.
         */
        public boolean isCorrect = true;       // 该音是否准确
        public boolean hasReference = false;   // 是否有参考音符
        public String referenceNoteName = "";  // 参考音名
        /**
         * Set by the DTW write-back in analyzeSmartPractice and analyzeFromServerNotes. The value
         * -1 means unaligned, and such notes are left out of per-bar grouping and of the reference
         * IOI rhythm ratios.
         */
        public int referenceNoteIndex = -1;    // 参考音符索引(DTW对齐)
        public int groupIndex = -1;            // 参考数据中的分组号

        // ——— 音符级节奏数据 ———
        public float beats;           // 时值（拍数，未量化）
        public String rhythmLabel = "";    // 时值符号（全音/二分/四分/八分 等）
        /**
         * Written by detectRhythm from the relative error between the raw beat count and its
         * quarter-beat quantization.
         */
        public boolean rhythmStable;  // 与节拍网格对齐的误差 < 15% → true
        /**
         * For reference notes this is set by setReferenceNotes(json, bpm) or setReferenceRhythm.
         * Recorded notes keep the default 0, and buildReferenceNotes reads it to place each note
         * in a bar.
         */
        public int measureIndex;      // 所属小节索引（0-based）
        /**
         * For the last note, detectRhythm stores the note's own duration because there is no next
         * onset.
         */
        public float ioiMs;           // 到下一音符的起始间隔（ms）

        /**
         * Derives the duration and the MIDI number. A non-positive frequency gives midiNote -1 and
         * the name "-". Confidence, stability and energy start at fixed defaults, which
         * makeNoteByEnergy overwrites when it can measure them.
         */
        public NoteEvent(float frequency, float startTimeMs, float endTimeMs) {
            this.frequency = frequency;
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.durationMs = endTimeMs - startTimeMs;
            this.midiNote = frequency > 0 ? YinPitchDetector.frequencyToMidiNote(frequency) : -1;
            this.noteName = midiNote >= 0 ? YinPitchDetector.midiNoteToName(midiNote) : "-";
            this.confidence = 0.5f;
            this.stability = 80f;
            this.rmsEnergy = 0f;
        }
    }

    /**
     * 单个小节评分（六维评分模型）
     *
     * 核心维度（5项）：
     *   noteAccuracy  音符准确   （与参考音符对比：音高一致=正确）
     *   pitchAccuracy 音高准确   （与参考音符对比：Cent偏差多小=准）
     *   rhythmAccuracy 节奏准确  （与参考节奏对比：时值正确才对）
     *   tempoStability 速度稳定  （拍与拍的间隔有多平均）
     *   expression     表现力    （力度变化）
     */
    public static class MeasureResult {
        public int barIndex;           // 小节序号（1-based）
        public float startTimeMs;
        public float endTimeMs;
        public int noteCount;
        public String[] pitchNames;    // 每个音符音名
        public float[] noteStabilities;// 每个音符稳定度
        public float[] noteEnergies;   // 每个音符能量
        public List<NoteEvent> noteDetails;
        /**
         * analyze writes the same string to every measure: "BPM:" plus the tempo, followed by the
         * rhythm labels of all notes in the result.
         */
        public String rhythmSymbols = "";

        // ==================== 六维评分 ====================
        public int noteAccuracyScore = 0;    // 音符准确 0-100（0=未评估）
        public int pitchAccuracyScore = 0;   // 音高准确 0-100（0=未评估）
        public int rhythmAccuracyScore = 0;  // 节奏准确 0-100（0=未评估）
        public int tempoStabilityScore = 0;  // 速度稳定 0-100（0=未评估）
        public int expressionScore = 0;      // 表现力 0-100（0=未评估）

        // ==================== 兼容字段 ====================
        public int pitchScore;     // 保留向后兼容（= pitchAccuracyScore）
        public int rhythmScore;    // 保留向后兼容（= rhythmAccuracyScore）
        public int consistencyScore;// 保留向后兼容（= tempoStabilityScore）
        /**
         * Depending on the branch, this comes from weightedTotal, from a fixed weight set
         * (expression and server modes) or directly from the DTW score.
         */
        public int totalScore;     // 综合得分

        // ==================== 模式标记 ====================
        public boolean noteAccuracyValid = false;  // 无参考无法评估音符准确
        public boolean rhythmAccuracyValid = false;// 无参考无法评估节奏准确
        public boolean hasReference = false;
        public boolean isDtwMode = false;
        public boolean isExpressionMode = false;

        // ——— 音符比对结果（有参考时使用） ———
        public int correctCount = 0;    // 正确音符数
        public int totalCount = 0;      // 总比对音符数
        /**
         * Counts notes whose deviation folds to within 50 cents of a whole number of octaves while
         * the absolute deviation is above 600 cents.
         */
        public int octaveShiftCount = 0;// 检测到的八度偏移音符数
        public String octaveHint = "";   // 八度偏移提示（如"3个音高/低了八度"）

        @Override
        public String toString() {
            return "小节" + barIndex
                + ": 音符准确=" + noteAccuracyScore
                + " 音准=" + pitchAccuracyScore
                + " 节奏=" + rhythmAccuracyScore
                + " 速度稳=" + tempoStabilityScore
                + " 表现力=" + expressionScore
                + " 总=" + totalScore;
        }
    }

    /** DTW 认谱对齐结果 */
    public static class DTWResult {
        /**
         * Copied from DtwAligner.DtwScore by toDtwResult; all fields stay zero when the score is
         * null.
         */
        public float score;             // DTW 对齐得分 0-100
        public float avgDeviation;      // 平均偏差
        public int matchedPairs;        // 参与对齐的音符对数
        public int correctCount;        // 精确匹配的数量
    }

    /** 表现力分析结果 */
    public static class ViewExpressionResult {
        /**
         * Filled only by analyzeExpression; every other branch leaves
         * AnalysisResult.expressionResult null.
         */
        public float dynamicRangeDb;
        public float dynamicVariety;
        public int crescendoCount;
        public int decrescendoCount;
        public int score;
        public float avgEnergy;
        /**
         * Envelope frames taken at a stride of max(1, 200 / frameSize); for 50 ms frames of 1102
         * samples at 22050 Hz the stride is 1, so every frame is kept.
         */
        public float[] energySamples;
    }

    /** 完整分析结果 */
    public static class AnalysisResult {
        public List<NoteEvent> notes;                     // 识别出的音符
        public List<MeasureResult> measures;              // 每小节评分
        public int measureCount;                          // 小节数
        public int totalScore;                            // 总分
        /**
         * When set, analyze returned early and the note, measure and score fields may be left
         * unset.
         */
        public String error;                              // 错误信息
        /**
         * One Hz value per 512-sample YIN frame; every method here treats values of zero or below
         * as unvoiced frames.
         */
        public float[] pitchSequence;                     // 原始音高序列

        public ViewExpressionResult expressionResult;
        public DTWResult dtwResult;

        // 自动调性检测结果（KeyDetector）
        public String detectedKey = "";
        public int detectedKeyRoot = -1;          // 根音 pitch class (0=C, 1=C#, ..., 11=B)
        public boolean detectedKeyMajor = true;   // 是否大调(否则小调)
        public double detectedKeyConfidence = 0;  // 置信度
    }

    /**
     * Values 1, 3, 4 and 5 change behaviour: 1 picks DTW, 3 drops the tempo weight, 4 switches to
     * strict totals and 5 picks expression mode and adds the expression weight.
     */
    private int trainingStage = 0;           // 跟课训练阶段
    /**
     * Stage 1 (together with a voice model) selects DTW, stage 4 strict scoring and stage 5
     * expression mode; any value above 0 also logs a StepMachine recommendation after smart
     * practice.
     */
    private int selfStudyStage = 0;        // 0=跟课中, >0=自练关卡
    private boolean selfStudyMode = false; // 是否自练模式
    /**
     * Replaced by the WAV header's rate in analyze and in analyzeRhythmEventsOnly. Every
     * 512-sample frame-to-millisecond conversion uses it.
     */
    private int sampleRate = 22050;
    private int beatsPerMeasure = 4;
    /**
     * Together with recordingStartTime this gives the first bar's offset inside the recording,
     * which evaluateMeasuresSelfConsistency uses as the start of the bar grid.
     */
    private long barStartTime = 0;          // 小节起点时间（ms）
    /**
     * The beat grid for quantization, ComparisonEngine tempo and bar lengths. Most readers fall
     * back to 500 ms when it is zero or negative.
     */
    private long beatDurationMs = 500;      // 拍间隔 ms
    private long recordingStartTime = 0;     // 录音起始时间（ms）
    /**
     * Passed to pitchClassToSolfege to turn pitch classes into scale degrees for the DTW
     * comparisons.
     */
    private String keySignature = "C";        // 调性（C/G/D/Bb 等）
    private boolean hardwareMode = false;     // 硬件模式

    // ==================== 智能陪练模块 ====================
    private String voiceModelData = null;    // 本地声音模型数据（JSON）
    private AudioRefAnalyzer.AudioRefData referenceData = null;
    /**
     * Never holds an empty list, because setReferenceNotes stores null instead. Wherever both
     * exist, it is preferred over referenceData's pitch contour.
     */
    private List<NoteEvent> structuredReferenceNotes = null;
    private boolean hasRef = false;          // 参考数据是否带有音高曲线
    /**
     * Recomputed by both setTrainingStage and setReferenceData, so those two setters can be called
     * in either order.
     */
    private boolean useDtwMode = false;      // 是否使用认谱模式

    /**
     * A fraction of the loudest smoothed frame energy; below it a frame counts as silent in
     * segmentNotes. For example, a peak of 0.4 gives a cutoff of 0.006.
     */
    private float energyMinThreshold = 0.015f;
    /**
     * The sustain cutoff in makeNoteByEnergy, relative to each note's own energy peak.
     */
    private float energyPeakRatio = 0.30f;
    /**
     * Segments shorter than this are dropped. At 22050 Hz one 512-sample frame is about 23.2 ms,
     * so 50 ms becomes minFrames = 2.
     */
    private float minNoteDurationMs = 50f;
    /**
     * Silence must last this long before an active note closes. At 22050 Hz, 30 ms truncates to
     * silFrames = 1.
     */
    private float silenceGapMs = 30f;
    /**
     * Passed to YinPitchDetector.setThreshold before each analysis.
     */
    private float yinThreshold = 0.15f;
    private float rhythmToleranceRatio = 0.25f;

    /**
     * Called synchronously, on the thread that runs analyze, with a percentage from 0 to 100 and a
     * status text.
     */
    public interface OnProgressListener {
        void onProgress(int percentage, String message);
    }
    private OnProgressListener progressListener = null;

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    private void reportProgress(int percent, String msg) {
        // Every message is also logged, whether or not a listener is attached.
        if (progressListener != null) progressListener.onProgress(percent, msg);
        Log.d(TAG, msg + " (" + percent + "%)");
    }

    // ==================== 主分析入口 ====================

    /**
     * 分析录音音频 → 输出完整评分结果
     *
     * 流水线: WAV读取 → YIN逐帧音高 → 音符分割 → 调性识别 → 按模式分叉评分
     */
    public AnalysisResult analyze(File pcmFile) {
        // Every early exit returns with result.error set and no measures, so callers check error
        // before reading any scores.
        reportProgress(5, "开始分析...");
        AnalysisResult result = new AnalysisResult();

        if (pcmFile == null || !pcmFile.exists()) {
            result.error = "音频文件不存在"; return result;
        }
        // A file under 100 bytes cannot hold the 44-byte header plus usable audio, so it is
        // rejected before parsing.
        if (pcmFile.length() < 100) {
            result.error = "录音文件过小(" + pcmFile.length() + "字节)"; return result;
        }

        // ========== Step 1: WAV → PCM ==========
        WavData wav = readWav(pcmFile);
        if (wav == null || wav.pcm == null || wav.pcm.length == 0) {
            // readWav returns null on any parse failure without setting an error, so the generic
            // message is filled in here.
            if (result.error == null) result.error = "读取音频文件失败";
            return result;
        }
        // Later frame and time conversions must use the file's real rate, not the one given to
        // setConfig.
        sampleRate = wav.sampleRate;
        reportProgress(10, "音频读取完成 (" + String.format("%.1f", (float) wav.pcm.length / sampleRate) + "s)");

        // ========== Step 1.5: 录音前置检查（整体音量过低则不分析） ==========
        double sumSq = 0;
        for (float s : wav.pcm) sumSq += s * s;
        // Global RMS gate on samples normalized to [-1, 1]: a steady signal at amplitude 0.002 is
        // rejected as silence before the costly pitch pass.
        if (Math.sqrt(sumSq / wav.pcm.length) < 0.003) {
            result.error = "未检测到有效演奏，请确保麦克风正常工作并靠近乐器/人声";
            return result;
        }

        // ========== Step 2: 逐帧 YIN 音高检测 ==========
        reportProgress(15, "音高检测中...");
        YinPitchDetector yin = new YinPitchDetector(sampleRate);
        // The YIN callback reports p from 0 to 100, which is mapped into 15 to 50 percent; p = 50
        // reports 50*35/100+15 = 32 with integer division.
        yin.setThreshold(yinThreshold);
        // 音高检测进度映射到 15%-50%
        float[] pitchSeq = yin.detectPitches(wav.pcm, sampleRate,
                p -> reportProgress(p * 35 / 100 + 15, "音高检测中... (" + p + "%)"));
        result.pitchSequence = pitchSeq;   // 存储原始音高序列
        reportProgress(50, "音高检测完成 (" + pitchSeq.length + " 帧)");

        // ========== Step 2.5: YIN + OnsetDetector 双检测 ==========
        reportProgress(52, "音符切分中...");
        // YIN-based segmentation comes first. Onsets are merged in only when it produced fewer
        // than 3 notes and the onset detector found more; for example 2 notes and 6 onsets trigger
        // the merge.
        List<NoteEvent> rawNotes = segmentNotes(wav.pcm, pitchSeq);
        float[] detectedOnsets = new OnsetDetector(sampleRate).detectAllOnsets(wav.pcm, sampleRate);
        if (rawNotes.size() < 3 && detectedOnsets.length > rawNotes.size()) {
            rawNotes = mergeOnsetsIntoNotes(rawNotes, detectedOnsets, wav.pcm, pitchSeq);
        }
        result.notes = rawNotes;
        reportProgress(58, "音符切分完成 (" + rawNotes.size() + " 个)");

        // ========== Step 2.6: 调性自动识别 ==========
        if (rawNotes.size() >= 5) {
            // Key detection needs at least 5 notes; otherwise, or if it returns null, detectedKey
            // stays "" and detectedKeyRoot stays -1.
            KeyDetector.KeyResult keyResult = KeyDetector.detectFromNotes(rawNotes);
            if (keyResult != null) {
                result.detectedKey = keyResult.keyName;
                result.detectedKeyRoot = keyResult.rootPc;
                result.detectedKeyMajor = keyResult.isMajor;
                result.detectedKeyConfidence = keyResult.confidence;
            }
        }

        // ========== Step 3: 模式判定 + 分叉 ==========
        boolean hasReferenceData = (structuredReferenceNotes != null && !structuredReferenceNotes.isEmpty())
                || (referenceData != null && referenceData.pitchContour != null && !referenceData.pitchContour.isEmpty());

        // selfStudyStage=1 且有声音模型: 认谱
        // trainingStage=5 或 selfStudyStage=5: 表现力
        if (selfStudyStage == 1 && voiceModelData != null) {
            // The order of the branches decides precedence. For example, selfStudyStage 1 with a
            // voice model picks DTW even when trainingStage is 5, and hasReferenceData only
            // matters after both stage checks fail.
            result = analyzeDtwStage1(rawNotes, result);  // 认谱模式
        } else if (trainingStage == 5 || selfStudyStage == 5) {
            result = analyzeExpression(pitchSeq, wav.pcm, rawNotes, detectedOnsets, result);
        // trainingStage=1(认谱) 且有参考数据
        } else if (useDtwMode || (trainingStage == 1 && hasReferenceData)) {
            // useDtwMode is true only for trainingStage 1 with a pitch contour, so the second
            // clause adds trainingStage 1 with only structured reference notes.
            result = analyzeDtwStage1(rawNotes, result);
        } else if (hasReferenceData) {
            // Reference data outside the DTW and expression stages goes to ComparisonEngine-based
            // smart practice.
            result = analyzeSmartPractice(rawNotes, detectedOnsets, wav.pcm, result);
        } else {
            // 无参考: 按节拍网格自一致性评分
            result = analyzeMetronome(pitchSeq, wav.pcm, rawNotes, detectedOnsets, result);
        }

        // ========== Step 4: 节奏检测 ==========
        if (result.notes != null && result.notes.size() >= 3) {
            // Runs on the notes the branch left in the result, so in DTW mode it times the
            // synthetic notes spaced 500 ms apart rather than the recording.
            int bpm = detectRhythm(result.notes);
            if (result.measures != null) {
                StringBuilder re = new StringBuilder();
                for (NoteEvent note : result.notes)
                    re.append(note.rhythmLabel != null ? note.rhythmLabel : "").append(" ");
                for (MeasureResult m : result.measures)
                    m.rhythmSymbols = "BPM:" + bpm + " " + re.toString().trim();
            }
        }

        // ========== Step 5: 总评 ==========
        if (result.measures != null && !result.measures.isEmpty()) {
            // This replaces any total the branch wrote: stage 4 in either track uses the strict
            // rule, and everything else uses the average of the positive bar totals.
            result.measureCount = result.measures.size();
            // trainingStage=4 或 selfStudyStage=4: 严格评分
            boolean isStrict = (selfStudyStage == 4 || trainingStage == 4);
            if (isStrict) {
                result.totalScore = computeStage4StrictScore(result.measures);
            } else {
                result.totalScore = calcTotalScore(result.measures);
            }
        }
        // Recomputed even when measures is null, so measureCount is 0 rather than stale after
        // branches that return no measures.
        result.measureCount = result.measures != null ? result.measures.size() : 0;
        reportProgress(100, "完成");
        return result;
    }

    // ==================== DTW 认谱评分 ====================
    //
    // 认谱模式: 只比对唱名序列
    //  1. 获取参考唱名序列(0-6)
    //  2. DtwAligner.alignDiscrete() 离散DTW对齐双序列
    //  3. 输出对齐得分 → 评分

    private AnalysisResult analyzeDtwStage1(List<NoteEvent> notes, AnalysisResult result) {
        // Compares only scale-degree sequences, so octave and exact intonation are ignored. The
        // result is one measure whose note accuracy and total both equal the DTW score.
        reportProgress(55, "认谱 — 唱名序列比对中...");

        // 1. 构建参考唱名序列（优先结构化参考音符，否则用参考音高曲线）
        List<Integer> refSolfege = new ArrayList<>();
        // Structured reference notes take priority; entries without a MIDI number are skipped.
        if (hasStructuredReference()) {
            for (NoteEvent ref : structuredReferenceNotes) {
                if (ref.midiNote >= 0) {
                    refSolfege.add(pitchClassToSolfege(ref.midiNote % 12, keySignature));
                }
            }
        } else if (referenceData != null && referenceData.pitchContour != null) {
            List<Float> freqs = new ArrayList<>();
            for (AudioRefAnalyzer.PitchPoint pp : referenceData.pitchContour) {
                if (pp.frequency > 0) freqs.add((float) pp.frequency);
            }
            // The voiced contour is resampled to one reference value per user note. With 100
            // voiced points and 4 notes the indices are 0, 25, 50 and 75; the max(1, …) keeps one
            // entry even when no notes were found.
            int total = Math.max(1, notes.size());
            for (int i = 0; i < total; i++) {
                int idx = (freqs.size() * i) / total;
                if (idx < freqs.size())
                    refSolfege.add(pitchClassToSolfege(
                            YinPitchDetector.frequencyToMidiNote(freqs.get(idx)) % 12, keySignature));
            }
        }

        // 2. 用户唱名序列
        List<Integer> userSolfege = new ArrayList<>();
        // Unvoiced user notes are skipped, so userSolfege can be shorter than notes.
        for (NoteEvent note : notes)
            if (note.midiNote >= 0)
                userSolfege.add(pitchClassToSolfege(note.midiNote % 12, keySignature));

        // 3. DTW 离散对齐 — 任一序列为空时给基础分
        DtwAligner.DtwScore score;
        // Without both sequences no alignment is possible, and a flat 50 is used as the score.
        if (refSolfege.isEmpty() || userSolfege.isEmpty()) {
            score = new DtwAligner.DtwScore();
            score.score = 50;
            score.correctCount = 0;
            score.matchedPairs = userSolfege.size();
        } else {
            score = DtwAligner.alignDiscrete(refSolfege, userSolfege);
        }
        result.dtwResult = toDtwResult(score);

        // 4. 构建 NoteEvent 列表（含唱名标注）
        List<NoteEvent> dtwNotes = new ArrayList<>();
        // One display note per reference degree, judged by position (user degree i against
        // reference degree i), not by the DTW path.
        if (!refSolfege.isEmpty()) {
            for (int i = 0; i < refSolfege.size(); i++) {
                boolean corr = i < userSolfege.size() && userSolfege.get(i).equals(refSolfege.get(i));
                // The 440 Hz frequency and the 500 ms slots only give each note a valid shape; the
                // name is overwritten on the next line.
                NoteEvent ne = new NoteEvent(440f, i * 500f, (i + 1) * 500f);
                ne.noteName = i < notes.size() && notes.get(i).noteName != null
                        ? notes.get(i).noteName : SOLFEGE_NAMES[refSolfege.get(i)];
                ne.referenceNoteName = SOLFEGE_NAMES[refSolfege.get(i)];
                ne.hasReference = true;
                ne.isCorrect = corr;
                // A mismatch gets a nominal 50-cent deviation, so consumers that read
                // centDeviation see it as off.
                if (!corr) ne.centDeviation = 50f;
                dtwNotes.add(ne);
            }
        }
        // When there is no reference sequence, the detected notes are kept unchanged.
        result.notes = dtwNotes.isEmpty() ? notes : dtwNotes;

        // 5. 构建小节（1小节输出全部认谱结果）
        MeasureResult mr = new MeasureResult();
        mr.barIndex = 1;
        mr.noteCount = result.notes.size();
        // Only note accuracy is valid here; the pitch, rhythm, tempo and expression fields stay 0
        // and the total skips weightedTotal.
        mr.noteAccuracyScore = Math.min(100, Math.round(score.score));
        mr.noteAccuracyValid = true;
        mr.pitchAccuracyScore = 0;
        mr.rhythmAccuracyScore = 0;     // DTW模式跳过节奏
        mr.rhythmAccuracyValid = false;
        mr.tempoStabilityScore = 0;     // DTW模式跳过
        mr.expressionScore = 0;         // DTW模式跳过
        mr.hasReference = true;
        mr.isDtwMode = true;
        mr.totalScore = Math.round(score.score);
        mr.pitchScore = Math.round(score.score);
        mr.rhythmScore = 0;
        mr.consistencyScore = 0;     // DTW跳过
        mr.correctCount = score.correctCount;
        // The larger of the two sequence lengths is used, so extra or missing user notes still
        // show in the denominator.
        mr.totalCount = Math.max(refSolfege.size(), userSolfege.size());
        mr.noteDetails = dtwNotes;

        List<MeasureResult> mrs = new ArrayList<>();  // 认谱=1小节输出全部
        mrs.add(mr);
        result.measures = mrs;
        result.measureCount = 1;
        result.totalScore = Math.round(score.score);

        reportProgress(92, "认谱比对完成");
        return result;
    }

    // 表现力模式: 能量包络 + 速度稳定 + (有参考时)音符/音准/节奏比对
    private AnalysisResult analyzeExpression(
            float[] pitchSeq,
            float[] pcm,
            List<NoteEvent> rawNotes,
            float[] detectedOnsets,
            AnalysisResult result) {

        // Expression mode always scores the energy envelope and the onset regularity. Note
        // accuracy, pitch and rhythm are added only when structured reference notes exist and at
        // least 2 notes were detected.
        reportProgress(60, "表现力 — 力度包络分析中...");

        // ========== 1. 能量包络 ==========
        // 每50ms一帧 RMS 能量
        int frameSize = sampleRate / 20;  // 50ms
        // Integer division leaves any trailing samples beyond the last full 50 ms frame (1102
        // samples at 22050 Hz) out of the envelope.
        int numFrames = pcm.length / frameSize;
        float[] energyEnv = new float[numFrames];

        ExpressionEngine expressionEngine = new ExpressionEngine();
        // ExpressionEngine must be started before amplitudes are recorded and stopped afterwards
        // to get its report.
        expressionEngine.start();

        for (int i = 0; i < numFrames; i++) {
            int start = i * frameSize;
            float sum = 0;
            for (int j = 0; j < frameSize && start + j < pcm.length; j++) {
                float s = pcm[start + j]; sum += s * s;
            }
            float rms = (float) Math.sqrt(sum / Math.min(frameSize, pcm.length - start));
            energyEnv[i] = rms;
            expressionEngine.recordAmplitude(rms);
        }

        // ExpressionEngine 评分
        ExpressionEngine.ExpressionReport engReport = expressionEngine.stop();

        // 能量统计
        float maxE = 0, minE = Float.MAX_VALUE, avgE = 0;
        for (int i = 0; i < numFrames; i++) {
            float e = energyEnv[i];
            maxE = Math.max(maxE, e);
            if (e > 0.001f) minE = Math.min(minE, e);
            avgE += e;
        }
        // If every frame is near silent, minE falls back to 0.001, and the dB range then comes out
        // 0 because both ends must exceed 0.001. Otherwise, for example, max 0.2 and min 0.02 give
        // 20·log10(10) = 20 dB.
        if (minE == Float.MAX_VALUE) minE = 0.001f;
        avgE = numFrames > 0 ? avgE / numFrames : 0;

        // 动态范围 dB
        float dynamicRangeDb = (maxE > 0.001f && minE > 0.001f)
                ? 20f * (float) Math.log10(maxE / minE) : 0f;

        // 动态多样性 = 标准差 / 均值
        float varSum = 0;
        // The variety is the coefficient of variation of the envelope; the 0.001 added to the mean
        // keeps an all-silent recording from dividing by zero.
        for (int i = 0; i < numFrames; i++) {
            float d = energyEnv[i] - avgE;
            varSum += d * d;
        }
        float std = numFrames > 0 ? (float) Math.sqrt(varSum / numFrames) : 0;
        float dynamicVariety = std / (avgE + 0.001f);

        // ========== 2. 速度稳定: 音符起始间隔的变异系数 ==========
        int tempoStability;
        // Tempo stability is 100 - 60·CV of the onset gaps. For gaps of 400, 500 and 600 ms the
        // mean is 500 and the std about 81.6, so the CV is 0.163 and the score 90. With fewer than
        // 4 notes the score is a flat 60.
        if (rawNotes.size() >= 4) {
            int cnt = rawNotes.size() - 1;
            float[] gaps = new float[cnt];
            for (int i = 0; i < cnt; i++)
                gaps[i] = rawNotes.get(i + 1).startTimeMs - rawNotes.get(i).startTimeMs;
            float gm = 0; for (int i = 0; i < cnt; i++) gm += gaps[i]; gm /= cnt;
            float gv = 0; for (int i = 0; i < cnt; i++) { float dd = gaps[i] - gm; gv += dd * dd; }
            float gCv = (float) Math.sqrt(gv / cnt) / Math.max(gm, 1);
            tempoStability = Math.max(0, Math.min(100, Math.round(100 - gCv * 60)));
        } else {
            tempoStability = 60;
        }

        // ========== 3. 有参考音符时: DTW 对齐比对 ==========
        int noteAccuracy = 0;
        int pitchAccuracy = 0;
        int rhythmAccuracy = 0;
        boolean noteValid = false;
        boolean rhythmValid = false;

        if (hasStructuredReference() && rawNotes.size() >= 2) {
            List<Integer> refPitches = pitchClassList(structuredReferenceNotes);
            List<Integer> recPitches = pitchClassList(rawNotes);
            // pairs[i] is used as the reference index matched to recorded note i; negative or
            // out-of-range entries are skipped below.
            int[] pairs = DtwAligner.alignPath(refPitches, recPitches);

            List<Float> rhythmDurations = new ArrayList<>();
            float pitchSum = 0f;
            int pitchCount = 0;
            int matchedPairs = 0;
            int correctNotes = 0;

            for (int ri = 0; ri < pairs.length; ri++) {
                int refIdx = pairs[ri];
                if (refIdx < 0 || refIdx >= structuredReferenceNotes.size()) continue;

                NoteEvent recNote = rawNotes.get(ri);
                NoteEvent refNote = structuredReferenceNotes.get(refIdx);

                matchedPairs++;

                // 音符准确 (midiNote 精确匹配)
                if (recNote.midiNote == refNote.midiNote) correctNotes++;
                // 音准用 Cent 偏差
                if (recNote.frequency > 0 && refNote.frequency > 0) {
                    float cent = (float)(1200.0 * Math.log(recNote.frequency / refNote.frequency) / Math.log(2.0));
                    // The pitch score loses 2 points per cent of error: 20 cents gives 60, and 50
                    // cents or more gives 0.
                    float cs = Math.max(0, 100 - Math.min(100, Math.abs(cent) * 2));
                    pitchSum += cs; pitchCount++;
                }

                // 与上一音符的起始间隔
                if (ri > 0) {
                    // The gap is measured to the previous recorded note even when that note had no
                    // reference match.
                    rhythmDurations.add(recNote.startTimeMs - rawNotes.get(ri - 1).startTimeMs);
                }
            }

            noteAccuracy = matchedPairs > 0 ? Math.round(correctNotes * 100f / matchedPairs) : 0;
            noteValid = matchedPairs > 0;
            pitchAccuracy = pitchCount > 0 ? Math.round(pitchSum / pitchCount) : 0;

            // 节奏: 音符间隔 vs 拍点网格（量化到 1/4 拍）
            if (rhythmDurations.size() >= 2) {
                float bd = beatDurationMs > 0 ? beatDurationMs : 500f;
                int perfectOnset = 0;
                for (float gap : rhythmDurations) {
                    float beatRatio = gap / bd;
                    // Gaps are quantized to the nearest quarter beat (at least 0.25) and count as
                    // on the grid within 15% relative error. With a 500 ms beat, a 260 ms gap is
                    // 0.52 beats, nearest 0.5, error 0.038, so it counts.
                    float nearest = Math.max(0.25f, Math.round(beatRatio * 4) / 4f);
                    if (Math.abs(beatRatio - nearest) / Math.max(beatRatio, 0.001f) < 0.15f) perfectOnset++;
                }
                rhythmAccuracy = Math.round(perfectOnset * 100f / rhythmDurations.size());
                rhythmValid = true;
            }
        }

        // ========== 4. 六维评分 ==========
        MeasureResult mr = new MeasureResult();
        mr.barIndex = 1;
        mr.noteCount = rawNotes.size();
        mr.isExpressionMode = true;
        mr.hasReference = hasStructuredReference();

        mr.noteAccuracyValid = noteValid;
        mr.noteAccuracyScore = noteAccuracy;
        mr.pitchAccuracyScore = pitchAccuracy;
        mr.rhythmAccuracyValid = rhythmValid;
        mr.rhythmAccuracyScore = rhythmAccuracy;
        mr.rhythmScore = rhythmAccuracy;
        mr.tempoStabilityScore = tempoStability;
        mr.expressionScore = Math.round(engReport.score);
        mr.pitchScore = pitchAccuracy;
        mr.consistencyScore = tempoStability;

        // Weights for invalid note or rhythm scores become 0 and wSum renormalizes. Without a
        // reference, wSum = 0.65, so pitch 0, tempo 90 and expression 70 give (0 + 18 + 21) / 0.65
        // = 60.
        float wNa = noteValid ? 0.20f : 0;
        float wPa = 0.15f;
        float wRa = rhythmValid ? 0.15f : 0;
        float wTs = 0.20f;
        float wEx = 0.30f;
        float wSum = wNa + (wTs + wEx) + wPa + wRa;
        float weighted = pitchAccuracy * wPa
                + (tempoStability * wTs + engReport.score * wEx + (noteValid ? noteAccuracy * wNa : 0))
                + (rhythmValid ? rhythmAccuracy * wRa : 0);
        mr.totalScore = wSum > 0 ? Math.round(weighted / wSum) : 0;

        List<MeasureResult> mrs = new ArrayList<>();
        mrs.add(mr);
        result.measures = mrs;
        result.measureCount = 1;

        // expressionResult 输出
        ViewExpressionResult er = new ViewExpressionResult();
        er.dynamicRangeDb = dynamicRangeDb;
        er.dynamicVariety = dynamicVariety;
        er.crescendoCount = engReport.crescendoCount;
        er.decrescendoCount = engReport.diminuendoCount;
        er.score = Math.round(engReport.score);
        er.avgEnergy = avgE;
        // 抽样输出能量包络
        List<Float> sampled = new ArrayList<>();
        // The stride is integer division of 200 by the frame size, so it is 1 whenever frames
        // exceed 200 samples.
        int step = Math.max(1, 200 / frameSize);
        for (int i = 0; i < numFrames; i += step) sampled.add(energyEnv[i]);
        er.energySamples = new float[sampled.size()];
        for (int i = 0; i < sampled.size(); i++) er.energySamples[i] = sampled.get(i);
        result.expressionResult = er;

        // The expression total becomes the recording total here, but analyze's Step 5 recomputes
        // it from the single measure.
        result.totalScore = mr.totalScore;
        reportProgress(95, "表现力分析完成");

        return result;
    }

    // ==================== 节奏模式 — 节拍校准评分 ====================
    // 无参考时按节拍网格逐小节做自一致性评分
    private AnalysisResult analyzeMetronome(
            float[] pitchSeq,
            float[] pcm,
            List<NoteEvent> rawNotes,
            float[] detectedOnsets,
            AnalysisResult result) {

        reportProgress(62, "节拍校准中...");
        // Scoring runs bar by bar on the beat grid with no reference; the recording total is the
        // mean of the positive bar totals.
        List<MeasureResult> measures = evaluateMeasuresSelfConsistency(rawNotes, pcm);
        result.measures = measures;
        result.measureCount = measures.size();
        result.totalScore = calcTotalScore(measures);
        reportProgress(90, "小节评价完成 (" + measures.size() + " 小节)");
        return result;
    }

    // ==================== 智能陪练模块 ====================

    // DTW 对齐写回参考信息 → buildReferenceNotes + buildUserNotes
    // → ComparisonEngine.setReference + addUserNote → analyze → 转 MeasureResult

    private AnalysisResult analyzeSmartPractice(
            List<NoteEvent> rawNotes,
            float[] detectedOnsets,
            float[] pcm,
            AnalysisResult result) {

        // The recorded notes are first aligned to the reference notes by pitch class, and each
        // note is annotated in place. The same notes then go through ComparisonEngine to get bar
        // summaries, which are turned into MeasureResult rows.
        reportProgress(62, "智能陪练 — 参考音对比中...");

        // An empty note list leaves dtwResult null and returns an empty measure list with a total
        // of 0.
        if (rawNotes == null || rawNotes.isEmpty()) {
            result.totalScore = 0;
            result.measures = new ArrayList<>();
            return result;
        }

        // ===== 1. DTW 音对比: 每个 user note ↔ reference note =====
        // 有结构化参考音用它, 没有用pitchContour转换
        List<NoteEvent> refNotes = hasStructuredReference() ?
                structuredReferenceNotes : notesFromPitchContour(referenceData);

        List<Integer> refPitches = pitchClassList(refNotes);
        List<Integer> userPitches = pitchClassList(rawNotes);
        // Alignment uses pitch classes 0 to 11, so a note sung an octave off still aligns to its
        // reference.
        int[] dtwPath = DtwAligner.alignPath(refPitches, userPitches);

        // 把 DTW 对齐结果写回去: userNote.referenceNoteIndex, .isCorrect, .centDeviation
        for (int i = 0 ; i < rawNotes.size() && i < dtwPath.length; i++) {
            // refIdx is checked against the list size because the path can hold negative or
            // out-of-range entries.
            int refIdx = dtwPath[i];
            if (refIdx < 0 || refIdx >= refNotes.size()) continue;
            NoteEvent ref = refNotes.get(refIdx);
            NoteEvent mine = rawNotes.get(i);
            mine.referenceFreq = ref.frequency;
            mine.referenceNoteName = ref.noteName;
            mine.referenceNoteIndex = refIdx;
            mine.hasReference = true;
            if (mine.frequency > 0 && ref.frequency > 0) {
                mine.centDeviation = (float)(Math.log(mine.frequency / ref.frequency) * 1200.0 / Math.log(2.0));
                // The % 1200 folds whole octaves away: a +1210-cent deviation becomes 10.
                float semitones = Math.abs(mine.centDeviation) % 1200;
                // With a voice model, a note within 50 cents after folding counts as correct, so
                // +1210 cents passes. A same-pitch-class note under 100 cents also passes.
                if (voiceModelData != null) {
                    // 有声音模型: 八度偏移也算准
                    mine.isCorrect = semitones <= 50 || (mine.midiNote % 12 == ref.midiNote % 12 && semitones < 100);
                } else {
                    // Without a voice model, the note must be within 50 cents and on the exact
                    // same MIDI note, so any octave error fails.
                    mine.isCorrect = Math.abs(mine.centDeviation) <= 50 && mine.midiNote == ref.midiNote;
                }
            } else {
                // A note with no usable frequency on either side is marked incorrect but keeps its
                // reference index and still enters the bar grouping.
                mine.isCorrect = false;
            }
        }

        // ===== 2. ComparisonEngine 逐小节比对 =====
        ComparisonEngine engine = new ComparisonEngine();
        engine.setReference(buildReferenceNotes(refNotes));
        engine.setBpm(beatDurationMs > 0 ? 60000f / beatDurationMs : 80f);
        engine.resetUser();
        for (ComparisonEngine.UserNote note : buildUserNotes(rawNotes)) {
            engine.addUserNote(note);
        }
        ComparisonEngine.PracticeReport report = engine.analyze();

        // dtwResult comes from a separate scale-degree alignment and is only reported; the bar
        // scores below do not use it.
        result.dtwResult = toDtwResult(DtwAligner.alignDiscrete(solfegeList(refNotes, keySignature),
                solfegeList(rawNotes, keySignature)));
        result.measures = buildMeasuresFromComparison(report, rawNotes, refNotes, pcm);
        result.measureCount = result.measures.size();

        // The StepMachine recommendation is only logged and is never stored in the result.
        if (selfStudyStage > 0) {
            String rec = stepMachineRecommendation(selfStudyStage, report);
            Log.d(TAG, "StepMachine 推荐(第" + selfStudyStage + "关): " + rec);
        }

        reportProgress(92, "智能陪练 — 生成评价报告...");
        return result;
    }

    private List<ComparisonEngine.UserNote> buildUserNotes(List<NoteEvent> allNotes) {
        List<ComparisonEngine.UserNote> out = new ArrayList<>();
        for (NoteEvent n : allNotes) {
            // Notes with no MIDI number and no positive frequency are skipped. Onsets are passed
            // in seconds, and the cent deviation is truncated to int and is 0 for unaligned notes.
            int midi = n.midiNote >= 0 ? n.midiNote : (n.frequency > 0 ? YinPitchDetector.frequencyToMidiNote(n.frequency) : -1);
            if (midi < 0) continue;
            float t = n.startTimeMs / 1000f;
            out.add(new ComparisonEngine.UserNote(midi, t, n.confidence, (int)(n.hasReference ? n.centDeviation : 0)));
        }
        return out;
    }

    private List<ComparisonEngine.ReferenceNote> buildReferenceNotes(List<NoteEvent> notes) {
        List<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        // beatMs is always positive after this fallback, so the later beatMs > 0 checks always
        // take their first branch.
        float beatMs = beatDurationMs > 0 ? beatDurationMs : 500f;
        for (int i = 0; i < notes.size(); i++) {
            NoteEvent n = notes.get(i);
            // A note with neither a MIDI number nor a positive frequency becomes MIDI 60 so the
            // reference keeps its length.
            int midi = n.midiNote >= 0 ? n.midiNote : (n.frequency > 0 ? YinPitchDetector.frequencyToMidiNote(n.frequency) : 60);
            float bi = beatMs > 0 ? n.startTimeMs / beatMs : (i + 1);  // 起始位置（拍）
            float dur = beatMs > 0 && n.durationMs > 0 ? n.durationMs / beatMs : 1f;  // 音符时值(拍)
            int bar = Math.max(1, n.measureIndex + 1);
            // The beat inside the bar is derived from the absolute beat position. A start of 2750
            // ms with a 500 ms beat is 5.5 beats; measureIndex 1 gives bar 2 and beat round(5.5 -
            // 4) = 2.
            int beat = Math.max(1, Math.round(bi - (bar - 1) * beatsPerMeasure));
            // The accidental is read from the name's text: "#" gives +1 and "b" gives -1.
            int acc = n.noteName != null ? (n.noteName.contains("#") ? 1 : (n.noteName.contains("b") ? -1 : 0)) : 0;
            out.add(new ComparisonEngine.ReferenceNote(midi, bi, dur, bar, beat, acc));
        }
        return out;
    }

    /**
     * Bars come from ComparisonEngine's summaries. Notes are grouped by the bar of their aligned
     * reference note rather than by their own time, and rhythm accuracy is one global ratio copied
     * into every bar.
     */
    private List<MeasureResult> buildMeasuresFromComparison(ComparisonEngine.PracticeReport report, List<NoteEvent> notes, List<NoteEvent> ref, float[] pcm) {
        List<MeasureResult> out = new ArrayList<>();
        // With no bar summaries, the result has no measures, and analyze's Step 5 then leaves the
        // total at 0.
        if (report.barSummaries == null || report.barSummaries.isEmpty()) return out;

        // 全局节奏准确 = User IOI vs Ref IOI ±25% 比对
        float beatMs = beatDurationMs > 0 ? beatDurationMs : 500f;
        int goodRythm = 0, totalRythm = 0;
        for (int i = 1; i < notes.size(); i++) {
            NoteEvent prev = notes.get(i - 1);
            NoteEvent curr = notes.get(i);
            // Only consecutive pairs where both notes are aligned within range are compared.
            if (prev.referenceNoteIndex < 0 || curr.referenceNoteIndex < 0
                    || curr.referenceNoteIndex >= ref.size()
                    || prev.referenceNoteIndex >= ref.size()) continue;
            float uIOI = curr.startTimeMs - prev.startTimeMs;
            // User gaps of 50 ms or less are skipped as fragments of one note.
            if (uIOI <= 50) continue;  // 跳过极短音符
            float rIOI = ref.get(curr.referenceNoteIndex).startTimeMs
                        - ref.get(prev.referenceNoteIndex).startTimeMs;
            if (rIOI <= 0) continue;
            totalRythm++;
            // A gap counts as good within 25% of the reference gap: 480 ms against 500 ms is a
            // ratio of 0.96, so it is good.
            if (Math.abs(uIOI / rIOI - 1) < 0.25f) goodRythm++;  // 允许25%误差
        }
        int noteRythmScore = totalRythm > 0 ? Math.round(goodRythm * 100f / totalRythm) : 0;
        boolean noteRythmValid = totalRythm > 0;

        // 每小节
        for (ComparisonEngine.BarSummary bs : report.barSummaries) {
            MeasureResult mr = new MeasureResult();
            mr.barIndex = bs.bar;
            // Bar times are laid out on the configured beat grid, not measured from the
            // performance.
            mr.startTimeMs = (mr.barIndex - 1) * beatsPerMeasure * beatMs;
            mr.endTimeMs = mr.startTimeMs + beatsPerMeasure * beatMs;
            mr.hasReference = true;

            // 音符准确 + 音准
            List<NoteEvent> barNotes = new ArrayList<>();
            for (NoteEvent n : notes) {
                int idx = n.referenceNoteIndex;
                if (idx < 0 || idx >= ref.size()) continue;
                int refBar = ref.get(idx).measureIndex + 1;
                if (refBar != bs.bar) continue;
                barNotes.add(n);
            }
            mr.noteCount = barNotes.size();
            mr.noteDetails = barNotes;
            mr.pitchNames = new String[barNotes.size()];
            mr.noteStabilities = new float[barNotes.size()];
            mr.noteEnergies = new float[barNotes.size()];
            for (int i = 0; i < barNotes.size(); i++) {
                mr.pitchNames[i] = barNotes.get(i).noteName;
                mr.noteStabilities[i] = barNotes.get(i).stability;
                mr.noteEnergies[i] = barNotes.get(i).rmsEnergy;
            }

            int correct = 0, total = 0, octCnt = 0; float devSum = 0; int devCnt = 0;
            for (NoteEvent n : barNotes) {
                int idx = n.referenceNoteIndex;
                if (idx < 0 || idx >= ref.size()) continue;
                NoteEvent rn = ref.get(idx);
                total++;
                if (n.midiNote == rn.midiNote) correct++;
                float absCD = Math.abs(n.centDeviation);
                float semiDev = absCD % 1200;  // 折叠到一个八度内的偏差
                // An octave-shifted note gets a fixed penalty: +1210 cents folds to 10, and since
                // the absolute value is over 600 it becomes 50 + 1·30 = 80, giving 100 - 160,
                // clamped to 0.
                if (semiDev <= 50 && absCD > 600) {
                    octCnt++;
                    semiDev = 50 + Math.round(absCD / 1200) * 30;  // 每跳八度扣30分
                }
                // Ordinary deviations lose 2 points per cent: 20 cents scores 60.
                float cs = Math.max(0, Math.min(100, 100 - semiDev * 2));
                devSum += cs; devCnt++;
            }
            mr.noteAccuracyScore = total > 0 ? Math.max(0, Math.min(100, Math.round(correct * 100f / total))) : 0;
            mr.noteAccuracyValid = total > 0;
            mr.correctCount = correct;
            mr.totalCount = total;
            mr.pitchAccuracyScore = devCnt > 0 ? Math.round(devSum / devCnt) : 0;
            // 八度偏移记录
            mr.octaveShiftCount = octCnt;
            // The hint text is built only when at least one octave shift was found; otherwise it
            // keeps the empty default.
            if (octCnt > 0) mr.octaveHint = octCnt + "个音高/低了八度";

            // 节奏准确 = 全局比率
            mr.rhythmAccuracyScore = noteRythmScore;
            mr.rhythmAccuracyValid = noteRythmValid;

            // 速度稳定 = 小节内 IOI CV
            int tempoStab;
            // With 3 or more notes, tempo stability is 100 - 60·CV of the in-bar onset gaps. Two
            // notes get a flat 70, and fewer get 0.
            if (barNotes.size() >= 3) {
                int cnt = barNotes.size() - 1;
                float[] iois = new float[cnt];
                for (int i = 1; i < barNotes.size(); i++)
                    iois[i - 1] = barNotes.get(i).startTimeMs - barNotes.get(i - 1).startTimeMs;
                float im = 0; for (int i = 0; i < cnt; i++) im += iois[i]; im /= cnt;
                float iv = 0; for (int i = 0; i < cnt; i++) { float d = iois[i] - im; iv += d * d; }
                iv /= cnt; float cv = (float) Math.sqrt(iv) / Math.max(im, 1);
                tempoStab = Math.max(0, Math.min(100, Math.round(100 - cv * 60)));
            } else {
                tempoStab = barNotes.size() >= 2 ? 70 : 0;
            }
            mr.tempoStabilityScore = tempoStab;

            // 表现力 = 小节内能量相对均值的最大偏离
            if (barNotes.size() >= 2) {
                // Expression is 50 times the largest relative distance of any note's energy from
                // the bar mean. Energies 0.1 and 0.2 have mean 0.15 and largest deviation 0.333,
                // which scores 17.
                float[] ener = new float[barNotes.size()];
                for (int i = 0; i < barNotes.size(); i++) ener[i] = barNotes.get(i).rmsEnergy;
                float meanE = 0; for (int i = 0; i < ener.length; i++) meanE += ener[i];
                meanE /= ener.length; float eCv = 0;
                for (int i = 0; i < ener.length; i++)
                    eCv = Math.max(eCv, Math.abs(ener[i] - meanE) / Math.max(0.001f, meanE));
                mr.expressionScore = Math.round(Math.min(100, eCv * 50));
            } else {
                mr.expressionScore = 0;
            }

            // 兼容字段
            mr.pitchScore = mr.pitchAccuracyScore;
            mr.rhythmScore = mr.rhythmAccuracyScore;
            mr.consistencyScore = mr.tempoStabilityScore;
            // weightedTotal drops the note and rhythm weights when they are invalid, and its stage
            // rules also apply here.
            mr.totalScore = weightedTotal(mr, noteAccuracyValid(mr), mr.rhythmAccuracyValid);

            out.add(mr);
        }
        // Bars are sorted by number because the order of the bar summaries is not relied on.
        out.sort(Comparator.comparingInt(m -> m.barIndex));
        return out;
    }

    private boolean noteAccuracyValid(MeasureResult m) {
        return m.noteAccuracyValid;
    }

    // ==================== 私有方法 ====================

    /**
     * 音符分割
     *
     * 流水线:
     *   1. 帧级RMS能量（每帧512采样）
     *   2. 能量平滑(-1/0/+1帧窗口)
     *   3. 以全局峰值乘 energyMinThreshold 作为能量阈值
     *   4. 音高变化=切割, 无音高或低能量持续 silenceGapMs=休止
     *   5. 每段交给 makeNoteByEnergy 生成音符
     */
    private List<NoteEvent> segmentNotes(float[] pcm, float[] pitchSeq) {
        // Pitch frame i is taken to cover samples i·512 to i·512+511. Each frame's energy is
        // compared against a threshold derived from the loudest frame.
        List<NoteEvent> notes = new ArrayList<>();
        // An empty pitch track yields no notes.
        if (pitchSeq == null || pitchSeq.length == 0) return notes;

        int n = pitchSeq.length;
        float hopMs = 512 * 1000f / sampleRate;

        // Step 1: 帧级RMS能量
        float[] rmsSeq = new float[n];
        for (int i = 0; i < n; i++) {
            int s = i * 512;
            int e = Math.min(pcm.length, s + 512);
            float sum = 0;
            for (int j = s; j < e; j++) { float v = pcm[j]; sum += v * v; }
            // If the pitch track has more frames than the PCM holds, e - s is zero or negative for
            // the extra frames.
            rmsSeq[i] = (float) Math.sqrt(sum / (e - s));
        }

        // Step 2: 能量平滑（-1/0/+1窗口）
        float[] smoothed = new float[n];
        for (int i = 0; i < n; i++) {
            float sum = 0; int c = 0;
            for (int j = i - 1; j <= i + 1; j++) {
                if (j >= 0 && j < n) { sum += rmsSeq[j]; c++; }
            }
            // The edge frames average only the neighbours that exist, so c is 2 there.
            smoothed[i] = sum / Math.max(1, c);
        }

        // Step 3: 全局峰值归一化
        float globalMax = 0;
        for (int i = 0; i < n; i++) globalMax = Math.max(globalMax, smoothed[i]);
        // A recording whose loudest smoothed frame is under 0.001 yields no notes at all.
        if (globalMax < 0.001f) return notes;
        // For example, a peak of 0.4 with the default ratio 0.015 puts the silence cutoff at
        // 0.006.
        float enMinFillRime = globalMax * energyMinThreshold;

        // Step 4: 切割参数
        float minDurMs = minNoteDurationMs;
        float silGapMs = silenceGapMs;
        // Both frame counts are truncated. If silenceGapMs is shorter than one hop, silFrames
        // becomes 0 and the first low frame closes the note at once.
        int minFrames = (int)(minDurMs / hopMs);
        int silFrames = (int)(silGapMs / hopMs);

        // Step 5: 预算每帧 MIDI 音高（-1=无音高）
        int[] mk = new int[n];
        for (int i = 0; i < n; i++) {
            float hz = pitchSeq[i];
            // Each frame's pitch is rounded to the nearest MIDI note: 445 Hz gives 69 + 0.196,
            // which rounds to 69.
            mk[i] = hz > 0 ? (int) Math.round(69 + 12 * Math.log(hz / 440) / Math.log(2)) : -1;
        }

        // Step 6: 分割主循环
        boolean active = false;
        int noteStart = 0, ck = -1, silCount = 0;
        float localPeak = 0; int localPeakIdx = 0;

        for (int i = 0; i < n; i++) {
            float e = smoothed[i];

            if (!active) {
                // A note opens only when a frame is both above the cutoff and voiced.
                if (e > enMinFillRime && pitchSeq[i] > 0) {
                    active = true; noteStart = i; ck = mk[i];
                    localPeak = e; localPeakIdx = i; silCount = 0;
                }
                continue;
            }

            // Active: 追踪局部峰值
            if (e > localPeak) { localPeak = e; localPeakIdx = i; }

            // 切割条件: 音高变化 / 音高丢失或能量过低
            boolean keyChg = pitchSeq[i] > 0 && ck >= 0 && mk[i] != ck;
            // Because keyChg is checked first, a voiced frame on a new rounded pitch splits the
            // note even when it is loud, so a glide across a semitone boundary produces two notes.
            boolean pitchLost = (e < enMinFillRime || pitchSeq[i] <= 0);

            if (keyChg) {
                // The closed segment ends on the frame before the pitch change, and the new note
                // starts on the current frame with a fresh peak.
                NoteEvent note = makeNoteByEnergy(pitchSeq, pcm, smoothed, noteStart, i - 1,
                        localPeakIdx, localPeak, minFrames);
                if (note != null) notes.add(note);
                ck = mk[i]; noteStart = i; localPeak = e; localPeakIdx = i; silCount = 0;
            } else if (pitchLost) {
                silCount++;
                if (silCount >= silFrames) {
                    // The end is moved back by the silence run, so the trailing quiet frames are
                    // not part of the note.
                    NoteEvent note = makeNoteByEnergy(pitchSeq, pcm, smoothed, noteStart, i - silFrames,
                            localPeakIdx, localPeak, minFrames);
                    if (note != null) notes.add(note);
                    active = false; ck = -1; silCount = 0;
                }
            } else {
                // Any voiced, loud frame clears the count, so short dropouts under silFrames do
                // not break a note.
                silCount = 0;  // 有音高+能量 → 重置休止
            }
        }

        // 尾处理
        if (active) {
            // A note still open at the end of the track is closed on the last frame.
            NoteEvent note = makeNoteByEnergy(pitchSeq, pcm, smoothed, noteStart, n - 1,
                    localPeakIdx, localPeak, minFrames);
            if (note != null) notes.add(note);
        }

        return notes;
    }

    /**
     * 音符生成
     *
     *   1. 从能量峰值点向左/右扩展, 能量 ≥ energyPeakRatio×峰值 的区间为 sustain 区间
     *   2. sustain 区间太短时退回完整段
     *   3. 音高取区间内最接近平均音高的帧
     *   4. 时间边界用完整段的起止帧
     */
    private NoteEvent makeNoteByEnergy(float[] pitchSeq, float[] pcm, float[] smoothed,
                                         int start, int end, int peakIdx, float peakRms, int minFrames) {
        // len < minFrames drops segments that are too short; returning null tells the caller to
        // skip the segment.
        int len = end - start + 1;
        if (len < minFrames) return null;

        // sustain区间: 峰值左扩 + 峰值右扩
        float sustainThresh = energyPeakRatio * peakRms;
        // The sustain span grows outward from the peak while neighbours stay at or above
        // energyPeakRatio times the peak, and it never leaves start..end.
        int sustainStart = peakIdx;
        while (sustainStart > start && smoothed[sustainStart - 1] >= sustainThresh) sustainStart--;
        int sustainEnd = peakIdx;
        while (sustainEnd < end && smoothed[sustainEnd + 1] >= sustainThresh) sustainEnd++;

        int sustainLen = sustainEnd - sustainStart + 1;
        // A sustain span shorter than minFrames falls back to the whole segment, so a sharp attack
        // does not discard a long note.
        if (sustainLen < minFrames) {
            // sustain 区间太窄 → 退回完整段
            if (len < minFrames) return null;
            sustainStart = start;
            sustainEnd = end;
        }

        // 区间平均音高(0不算)
        float sumF = 0; int fC = 0;
        for (int k = sustainStart; k <= sustainEnd && k < pitchSeq.length; k++)
            if (pitchSeq[k] > 0) { sumF += pitchSeq[k]; fC++; }
        // A span with no voiced frame yields no note.
        if (fC == 0) return null;
        float aF = sumF / fC;

        // 最接近平均音高的帧
        float minDev = Float.MAX_VALUE; float cF = aF; int cI = sustainStart;
        // The note's frequency is an actual frame value closest to the mean, so one outlier frame
        // cannot set it.
        for (int k = sustainStart; k <= sustainEnd && k < pitchSeq.length; k++) {
            if (pitchSeq[k] <= 0) continue;
            float dev = Math.abs(pitchSeq[k] - aF);
            if (dev < minDev) { cF = pitchSeq[k]; cI = k; minDev = dev; }
        }

        // 时间边界 = 完整段起止帧
        float sRps = start * 512;
        float eRps = end * 512;
        // The times come from the full segment: start frame 10 at 22050 Hz is 5120 / 22050 · 1000
        // ≈ 232 ms.
        NoteEvent note = new NoteEvent(cF, sRps / sampleRate * 1000f, eRps / sampleRate * 1000f);

        // 中心帧附近的真实能量
        int ps = Math.max(0, cI * 512);
        // Energy is taken from the 256 samples at the chosen frame. Confidence is 5 times that
        // RMS, capped at 1, so an RMS of 0.1 gives 0.5.
        int pe = Math.min(pcm.length, ps + 256);
        if (pe > ps) {
            float sq = 0;
            for (int k = ps; k < pe; k++) { float v = pcm[k]; sq += v * v; }
            note.rmsEnergy = (float) Math.sqrt(sq / (pe - ps));
            note.confidence = Math.min(1f, note.rmsEnergy * 5f);
        }

        // 音高稳定性
        if (fC > 1) {
            float varSum = 0;
            for (int k = sustainStart; k <= sustainEnd && k < pitchSeq.length; k++) {
                if (pitchSeq[k] > 0) { float d = pitchSeq[k] - aF; varSum += d * d; }
            }
            float std = (float) Math.sqrt(varSum / fC);
            // Stability is 100 minus 500 times the relative std: a mean of 440 Hz with a std of
            // 4.4 Hz (1%) gives 95, and 20% or more gives 0.
            note.stability = Math.max(0, 100f - (aF > 0 ? std / aF : 0) * 500f);
        }

        return note;
    }

    /** 无参考时单小节自一致性评分 */
    private MeasureResult measureOneBarSelfConsistency(List<NoteEvent> allNotes, float barStartMs, float barEndMs) {
        MeasureResult mr = new MeasureResult();
        mr.startTimeMs = barStartMs;
        mr.endTimeMs = barEndMs;

        // 收集小节内音符
        List<NoteEvent> bn = new ArrayList<>();
        if (allNotes != null) {
            for (NoteEvent n : allNotes) {
                // Notes belong to the bar whose half-open range [start, end) holds their onset.
                if (n.startTimeMs >= barStartMs && n.startTimeMs < barEndMs) bn.add(n);
            }
        }
        mr.noteCount = bn.size();
        mr.noteDetails = bn;

        mr.pitchNames = new String[bn.size()];
        mr.noteStabilities = new float[bn.size()];
        mr.noteEnergies = new float[bn.size()];
        for (int i = 0; i < bn.size(); i++) {
            mr.pitchNames[i] = bn.get(i).noteName;
            mr.noteStabilities[i] = bn.get(i).stability;
            mr.noteEnergies[i] = bn.get(i).rmsEnergy;
        }

        // === noteAccuracyScore ===
        // 无参考时不评估
        mr.noteAccuracyScore = 0;
        // With no reference, note accuracy and rhythm accuracy stay invalid, so weightedTotal
        // averages only pitch, tempo and, in stage 5, expression.
        mr.noteAccuracyValid = false;

        // === pitchAccuracyScore ===
        // 相邻音程与半音网格的贴合度 × 0.6 + 同音重复的一致性 × 0.4
        if (bn.size() >= 2) {
            // Both partial scores start at 100 and only go down, so the worst pair decides each
            // one.
            float smSum = 100f, fSum = 100f; float maxF = 0;
            for (int i = 0; i < bn.size(); i++) {
                for (int j = i + 1; j < bn.size(); j++) {
                    float f1 = bn.get(i).frequency, f2 = bn.get(j).frequency;
                    float c = (float)(1200.0 * Math.log(f1/f2) / Math.log(2.0));
                    // Pairs within 25 cents are treated as repeats of one pitch and lose 4 points
                    // per cent: a 10-cent mismatch gives 60.
                    if (Math.abs(c) < 25) smSum = Math.min(smSum, 100 - Math.abs(c) * 4);
                }
            }
            for (int i = 1; i < bn.size(); i++) {
                float f1 = bn.get(i-1).frequency, f2 = bn.get(i).frequency;
                float c = (float)(1200.0 * Math.log(f2/f1) / Math.log(2.0));
                if (!(Math.abs(c) < 25)) {
                    // Adjacent intervals of 25 cents or more are scored by their distance from the
                    // nearest semitone multiple, at 2 points per cent: 210 cents is 10 off 200,
                    // which scores 80.
                    fSum = Math.min(fSum, Math.max(0, 100 - Math.abs(c - Math.round(c/100)*100) * 2));
                }
            }
            // Continuing the example: 0.6·80 + 0.4·60 = 72.
            maxF = Math.max(0, Math.min(100, fSum * 0.6f + smSum * 0.4f));
            mr.pitchAccuracyScore = Math.round(maxF);
        } else if (bn.size() == 1) {
            // A single note has no interval to judge, so its own stability is used.
            mr.pitchAccuracyScore = Math.round(bn.get(0).stability);
        }
        mr.pitchScore = mr.pitchAccuracyScore;

        // === rhythmAccuracyScore ===
        // 无参考时不评估
        mr.rhythmAccuracyScore = 0;
        mr.rhythmAccuracyValid = false;

        // === tempoStabilityScore ===
        // 音符起始间隔的标准差相对半拍的大小
        if (bn.size() >= 3) {
            int cnt = bn.size() - 1;
            float[] iois = new float[cnt];
            for (int i = 1; i < bn.size(); i++)
                iois[i-1] = bn.get(i).startTimeMs - bn.get(i-1).startTimeMs;
            float im = 0; for (int i = 0; i < iois.length; i++) im += iois[i]; im /= iois.length;
            float iv = 0; for (int i = 0; i < iois.length; i++) { float d = iois[i]-im; iv += d*d; }
            iv /= iois.length;
            float sc = (float)Math.sqrt(iv);
            float halfBeat = beatDurationMs / 2f;
            // Spread is measured against half a beat with no upper clamp: with a 500 ms beat, a 50
            // ms std gives 100 - 50/250·50 = 90, and perfectly even onsets give 100.
            mr.tempoStabilityScore = Math.max(0, Math.round(100 - sc / halfBeat * 50));
        } else {
            mr.tempoStabilityScore = 0;  // 音符太少无法评估
        }

        // === expressionScore ===
        // 小节内能量相对均值的最大偏离
        if (bn.size() >= 2) {
            float ea = 0; for (NoteEvent note : bn) ea += note.rmsEnergy; ea /= bn.size();
            float maxEV = 0;
            for (NoteEvent note : bn) {
                float ev = Math.abs(note.rmsEnergy - ea) / Math.max(0.001f, ea);
                maxEV = Math.max(maxEV, ev);
            }
            // The bar's loudest relative energy jump is scaled by 50 and capped at 100, the same
            // as in buildMeasuresFromComparison.
            mr.expressionScore = Math.round(Math.min(100, maxEV * 50));
        } else {
            mr.expressionScore = 0;
        }

        // === 兼容字段 ===
        mr.consistencyScore = mr.tempoStabilityScore;

        // For example, outside stages 3 and 5, pitch 72 and tempo 90 give (21.6 + 13.5) / 0.45 =
        // 78.
        mr.totalScore = weightedTotal(mr, false, false);

        return mr;
    }

    /** setExpectedKey -> setKeySignature 别名 */
    public void setExpectedKey(String keyName) { setKeySignature(keyName); }

    /** 合并 onset 检测结果到 YIN 音符列表 */
    private List<NoteEvent> mergeOnsetsIntoNotes(List<NoteEvent> yinNotes,
                                                   float[] onsets, float[] pcm, float[] pitchSeq) {
        // Works on a copy, so the YIN list passed in is not modified.
        List<NoteEvent> result = new ArrayList<>(yinNotes);
        if (onsets == null) return result;
        // 把 YIN 未检测到但 onset 有记录的音符补入
        float hopMs = 512 * 1000f / sampleRate;
        for (float onsetMs : onsets) {
            boolean exists = false;
            for (NoteEvent n : result) {
                // An onset within two frames (about 46 ms at 22050 Hz) of any note already in the
                // list is a duplicate. Added notes join the list, so they also suppress later
                // nearby onsets.
                if (Math.abs(n.startTimeMs - onsetMs) < hopMs * 2) { exists = true; break; }
            }
            if (!exists) {
                int frameIdx = (int)(onsetMs / hopMs);
                // Onsets that land on an unvoiced frame or outside the pitch track are dropped,
                // because they have no pitch to give the note.
                if (frameIdx >= 0 && frameIdx < pitchSeq.length && pitchSeq[frameIdx] > 0) {
                    // Inserted notes last twice the minimum note duration, 100 ms with the default
                    // settings.
                    result.add(new NoteEvent(pitchSeq[frameIdx], onsetMs, onsetMs + minNoteDurationMs * 2));
                }
            }
        }
        // The notes are sorted again by onset, because the inserted ones were appended at the end.
        result.sort(Comparator.comparingDouble(n -> n.startTimeMs));
        return result;
    }

    /** 多声道平均混为单声道 */
    private static float[] mixMono(float[] interleaved, int channels) {
        // Integer division drops a trailing partial frame if the sample count is not a multiple of
        // the channel count.
        int frames = interleaved.length / channels;
        float[] mono = new float[frames];
        for (int i = 0; i < frames; i++) {
            float sum = 0;
            for (int ch = 0; ch < channels; ch++) sum += interleaved[i * channels + ch];
            mono[i] = sum / channels;
        }
        return mono;
    }

    // ==================== 参考数据辅助 ====================

    /** 检查是否有结构化参考音符 */
    private boolean hasStructuredReference() {
        return structuredReferenceNotes != null && !structuredReferenceNotes.isEmpty();
    }

    /** 将 AudioRefData.PitchPoint[] 转为 NoteEvent[] — 用于智能陪练对比 */
    private List<NoteEvent> notesFromPitchContour(AudioRefAnalyzer.AudioRefData refData) {
        // Returns an empty list when there is no contour.
        List<NoteEvent> notes = new ArrayList<>();
        if (refData == null || refData.pitchContour == null) return notes;
        // 按相邻 pitch point 合并为音符（变化超过 50 cents 视为新音符）
        float lastFreq = 0, lastStart = 0;
        for (AudioRefAnalyzer.PitchPoint pp : refData.pitchContour) {
            float freq = (float) pp.frequency;
            // Unvoiced points neither close nor start a note, so a note continues across a gap if
            // the pitch that resumes is within 50 cents of the last one.
            if (lastFreq > 0 && freq > 0) {
                double cabs = Math.abs(Math.log(freq / lastFreq) * 1200 / Math.log(2.0));
                if (cabs > 50) {
                    // The note closed here gets the frequency of the point just before the jump:
                    // for 440, 442 then 494 Hz, the jump of about 193 cents closes a 442 Hz note.
                    notes.add(new NoteEvent(lastFreq, lastStart, (float) pp.timeMs));
                    lastStart = (float) pp.timeMs;
                }
            } else if (freq > 0 && lastFreq <= 0) {
                lastStart = (float) pp.timeMs;
            }
            // The comparison is always with the previous voiced point, so a slow glide in steps
            // under 50 cents never splits.
            if (freq > 0) lastFreq = freq;
        }
        if (lastFreq > 0) {
            // The final note ends at the timestamp of the contour's last point, voiced or not.
            notes.add(new NoteEvent(lastFreq, lastStart, (float) refData.pitchContour.get(refData.pitchContour.size() - 1).timeMs));
        }
        return notes;
    }

    /** 从 NoteEvent[] 提取 MIDI 音高类别(pitchClass) — 用于 DTW 对齐 */
    private List<Integer> pitchClassList(List<NoteEvent> notes) {
        List<Integer> list = new ArrayList<>();
        if (notes == null) return list;
        for (NoteEvent note : notes) {
            // A missing MIDI number falls back to the frequency, and notes with neither are left
            // out, so the list can be shorter than the note list.
            int midi = note.midiNote >= 0 ? note.midiNote : (note.frequency > 0 ? YinPitchDetector.frequencyToMidiNote(note.frequency) : -1);
            if (midi >= 0) list.add(midi % 12);
        }
        return list;
    }

    /** 从 NoteEvent[] 提取唱名索引(0-6, 相对调性) — 用于离散 DTW */
    private List<Integer> solfegeList(List<NoteEvent> notes, String keyName) {
        List<Integer> list = new ArrayList<>();
        if (notes == null) return list;
        for (NoteEvent note : notes) {
            int midi = note.midiNote >= 0 ? note.midiNote : (note.frequency > 0 ? YinPitchDetector.frequencyToMidiNote(note.frequency) : -1);
            // Unpitched notes are skipped, the same way as in pitchClassList.
            if (midi >= 0) list.add(pitchClassToSolfege(midi % 12, keyName));
        }
        return list;
    }

    /** MIDI 音高类别转换为唱名索引(0-6, 对应 SOLFEGE_NAMES) */
    public static int pitchClassToSolfege(int pitchClass, String keyName) {
        int root = 0; // C
        if (keyName != null) {
            // The Chinese and English mode words are stripped before the tonic letter is read.
            String kn = keyName.replaceAll("大调|小调|major|minor", "").trim();
            if (kn.startsWith("C")) root = 0;
            else if (kn.startsWith("D")) root = kn.startsWith("Db") ? 1 : 2;
            else if (kn.startsWith("E")) root = kn.startsWith("Eb") ? 3 : 4;
            else if (kn.startsWith("F")) root = 5;
            else if (kn.startsWith("G")) root = 7;
            else if (kn.startsWith("A")) root = kn.startsWith("Ab") ? 8 : 9;
            else if (kn.startsWith("B")) root = kn.startsWith("Bb") ? 10 : 11;
        }
        // Only names containing "小" move the root up 3 semitones: "A小调" gives 9 + 3 = 0, so pitch
        // class C maps to do.
        if (keyName != null && keyName.contains("小")) root = (root + 3) % 12; // 小调，根音移3半音
        // Chromatic notes fold onto the degree below: in G (root 7), B has diff 4 and is mi, while
        // C# has diff 6 and is fa.
        int diff = (pitchClass - root + 12) % 12;
        if (diff <= 1) return 0;   // do (0-1)
        if (diff <= 3) return 1;   // re (2-3)
        if (diff == 4) return 2;   // mi (4)
        if (diff <= 6) return 3;   // fa (5-6)
        if (diff <= 8) return 4;   // so (7-8)
        if (diff <= 10) return 5;  // la (9-10)
        return 6;                  // si (11)
    }

    /** 唱名 */
    public static final String[] SOLFEGE_NAMES = {"do","re","mi","fa","so","la","si"};

    /**
     * Indexed by pitch class 0 to 11.
     */
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /** StepMachine 切到对应关卡, 记录其配置并给出推荐 */
    private String stepMachineRecommendation(int stage, ComparisonEngine.PracticeReport report) {
        StepMachine sm = new StepMachine();
        StepMachine.Step[] steps = StepMachine.Step.values();
        // The stage is a 1-based index into the Step values; an out-of-range stage skips the
        // StepMachine and returns the default advice.
        if (stage >= 1 && stage <= steps.length) {
            sm.goToStep(steps[stage - 1]);
            // The step's configuration is only logged; the recommendation is the only value
            // returned.
            StepMachine.StepConfig cfg = sm.getConfig();
            Log.d(TAG, "StepMachine 第" + stage + "关(" + steps[stage-1].name + ") 配置: "
                + "节拍器=" + cfg.metronomeOn + " 音准检查=" + cfg.pitchCheck
                + " 节奏检查=" + cfg.rhythmCheck + " 录音=" + cfg.recordAudio);
            return sm.getRecommendation(report);
        }
        return "继续练习";
    }

    /**
     * trainingStage=4 或 selfStudyStage=4 的严格评分:
     * 音符准确/音准/节奏取最低项, 最低项 ≥99 时取速度稳定均分, 否则打88折
     */
    private int computeStage4StrictScore(List<MeasureResult> measures) {
        // The strict total is judged on the weakest of three aggregates, not on an average.
        if (measures == null || measures.isEmpty()) return 0;
        int correctSum = 0; int totalSum = 0;
        float score1Sum = 0; int s1Count = 0;
        float tempoSum = 0;
        float rhythmScore = 100f;
        int count = 0;
        boolean hasRhythm = false;
        for (MeasureResult mr : measures) {
            correctSum += mr.correctCount;
            totalSum += mr.totalCount;
            // The >= 0 test admits every pitch score the branches here produce, so every bar
            // enters the average.
            if (mr.pitchAccuracyScore >= 0) { score1Sum += mr.pitchAccuracyScore; s1Count++; }
            tempoSum += mr.tempoStabilityScore;
            // When several bars have a valid rhythm score, the last one wins, because the value is
            // overwritten rather than accumulated.
            if (mr.rhythmAccuracyValid) { rhythmScore = mr.rhythmAccuracyScore; hasRhythm = true; }
            count++;
        }
        if (count == 0) return 0;
        // Note accuracy is pooled across bars as total correct over total compared; it counts as
        // 100 when nothing was compared.
        float s1 = totalSum > 0 ? (correctSum * 100f / totalSum) : 100f;
        float s2 = s1Count > 0 ? (score1Sum / s1Count) : 100f;
        float s3 = hasRhythm ? rhythmScore : 100f;
        float minAll = Math.min(s1, Math.min(s2, s3));
        // For s1 95, s2 90 and s3 100 the minimum is 90, and 90·0.88 = 79. Only when all three are
        // at least 99 is the total the mean tempo stability instead.
        int pass = minAll >= 99f ? Math.round(tempoSum / count) : Math.round(minAll * 0.88f); // 88折
        return Math.max(0, Math.min(100, pass));
    }

    /** 无参考时全程自一致性评分 — 从第一小节前一小节开始按节拍网格切分 */
    private List<MeasureResult> evaluateMeasuresSelfConsistency(
            List<NoteEvent> rawNotes,
            float[] detectedOnsets) {

        List<MeasureResult> measures = new ArrayList<>();
        // The bar grid starts where the first bar sits inside the recording. With 4 beats of 500
        // ms, each bar is 2000 ms.
        float effectiveBarStart = barStartTime - recordingStartTime;
        float measureDur = (float) beatsPerMeasure * beatDurationMs;
        if (measureDur <= 0) measureDur = 2000;  // safety fallback

        int measureCount = 0;
        // The loop stops at 200 bars, or earlier once a bar starts after the last note ends.
        for (int i = -1; i < 200; i++) {
            float barStart = effectiveBarStart + i * measureDur;
            float barEnd = barStart + measureDur;
            if (rawNotes == null || rawNotes.isEmpty()
                    || barStart > rawNotes.get(rawNotes.size() - 1).endTimeMs) break;

            MeasureResult mr = measureOneBarSelfConsistency(rawNotes, barStart, barEnd);

            // 第 -1 小节只用于探测, 不输出; 已有2个以上小节后遇到空小节即结束
            if (i != -1 && mr.noteCount == 0 && measureCount > 1) {
                // An empty bar ends the scan only after at least 2 bars were kept, so an empty
                // first or second bar is still reported.
                break;
            } else if (i != -1) {
                measureCount = measureCount + 1;
                mr.barIndex = measureCount;
                measures.add(mr);
            }
        }
        return measures;
    }

    private int calcTotalScore(List<MeasureResult> measures) {
        if (measures == null || measures.isEmpty()) return 0;
        float sum = 0; int cnt = 0;
        for (MeasureResult m : measures) {
            // Bars with a total of 0 are left out: totals 80, 0 and 60 average to 70.
            if (m.totalScore > 0) { sum += m.totalScore; cnt++; }
        }
        return cnt > 0 ? Math.round(sum / cnt) : 0;
    }

    /**
     * 加权评分 — 按训练阶段调整权重
     *   音符准确 0.25（有效时）、音准 0.30、节奏 0.20（有效时）
     *   速度稳定 0.15（trainingStage=3 时不计）
     *   表现力 0.10（仅 trainingStage=5 或 selfStudyStage=5）
     */
    private int weightedTotal(MeasureResult mr, boolean noteAccValid, boolean rhythmAccValid) {
        // Missing components drop their weight and the sum is renormalized. For example, in
        // trainingStage 3 with no reference, only pitch at 0.30 remains.
        float nW = noteAccValid ? 0.25f : 0;
        float pW = 0.30f;   // 音准
        float rW = rhythmAccValid ? 0.20f : 0;
        float sW = trainingStage==3 ? 0 : 0.15f;  // stage3 不计速度稳定
        float eW = (trainingStage==5||selfStudyStage==5) ? 0.10f : 0;      // stage5 表现力

        float sum = 0, wSum = 0;
        if (noteAccValid) { sum += mr.noteAccuracyScore * nW; wSum += nW; }  // 音符准确
        sum += mr.pitchAccuracyScore * pW; wSum += pW;                        // 音准
        if (rhythmAccValid) { sum += mr.rhythmAccuracyScore * rW; wSum += rW; }  // 节奏
        sum += mr.tempoStabilityScore * sW; wSum += sW;                       // 速度稳定
        if (eW > 0) { sum += mr.expressionScore * eW; wSum += eW; }           // 表现力

        return wSum > 0 ? Math.round(sum / wSum) : 0;
    }

    /**
     * 从服务器分析结果构建 AnalysisResult
     * 将服务器返回的 NoteEvent 列表与参考音符对比，生成评分报告
     */
    public AnalysisResult analyzeFromServerNotes(List<NoteEvent> serverNotes,
                                                   AnalysisResult baseResult,
                                                   long recStartMs) {
        // The base result passed in is modified and returned, not copied.
        AnalysisResult result = baseResult != null ? baseResult : new AnalysisResult();
        result.notes = serverNotes;

        // Only structured reference notes are used here; a pitch contour alone gives an empty
        // result with a total of 0.
        if (structuredReferenceNotes == null || structuredReferenceNotes.isEmpty() || serverNotes == null || serverNotes.isEmpty()) {
            result.totalScore = 0;
            result.measures = new ArrayList<>();
            return result;
        }

        reportProgress(55, "服务器数据分析 — DTW对齐音级序列...");

        // ===== 1. DTW 音对比: 每个用户音↔参考音(与analyzeSmartPractice同套算法) =====
        List<Integer> refP = pitchClassList(structuredReferenceNotes);
        List<Integer> usrP = pitchClassList(serverNotes);
        // Same pitch-class alignment and correctness rule as analyzeSmartPractice, written into
        // the server notes themselves.
        int[] dtwPath = DtwAligner.alignPath(refP, usrP);
        for (int i = 0; i < serverNotes.size() && i < dtwPath.length; i++) {
            int ri = dtwPath[i];
            if (ri < 0 || ri >= structuredReferenceNotes.size()) continue;
            NoteEvent ref = structuredReferenceNotes.get(ri);
            NoteEvent mine = serverNotes.get(i);
            mine.referenceFreq = ref.frequency;
            mine.referenceNoteName = ref.noteName;
            mine.referenceNoteIndex = ri;
            mine.hasReference = true;
            if (mine.frequency > 0 && ref.frequency > 0) {
                mine.centDeviation = (float)(Math.log(mine.frequency / ref.frequency) * 1200.0 / Math.log(2.0));
                float semiMod = Math.abs(mine.centDeviation) % 1200;
                if (voiceModelData != null) {
                    mine.isCorrect = semiMod <= 50 || (mine.midiNote % 12 == ref.midiNote % 12 && semiMod < 100);
                } else {
                    mine.isCorrect = Math.abs(mine.centDeviation) <= 50 && mine.midiNote == ref.midiNote;
                }
            } else { mine.isCorrect = false; }
        }

        // ===== 2. 按参考音符的 measureIndex 分小节评分 =====
        long beatMs = beatDurationMs > 0 && beatDurationMs <= 2000 ? beatDurationMs : 500;
        // Beat durations outside (0, 2000] ms fall back to 500. The bar count follows the highest
        // reference measureIndex, at least 1.
        int maxRefMeasure = 1;
        for (NoteEvent r : structuredReferenceNotes) maxRefMeasure = Math.max(maxRefMeasure, r.measureIndex + 1);
        float measureDur = beatsPerMeasure * beatMs;

        List<MeasureResult> measures = new ArrayList<>();
        // At most 60 bars are scored, whatever the reference's length.
        for (int m = 0; m < maxRefMeasure && m < 60; m++) {
            float barS = m * measureDur, barE = barS + measureDur;
            List<NoteEvent> barNotes = new ArrayList<>();
            for (NoteEvent n : serverNotes) {
                int idx = n.referenceNoteIndex;
                int rM = (idx >= 0 && idx < structuredReferenceNotes.size()) ? structuredReferenceNotes.get(idx).measureIndex : -1;
                // Notes are assigned to bars by their aligned reference note's measure, so
                // unaligned notes are in no bar.
                if (rM == m) barNotes.add(n);
            }
            MeasureResult mr = new MeasureResult();
            mr.barIndex = m + 1; mr.startTimeMs = barS; mr.endTimeMs = barE;
            mr.noteCount = barNotes.size(); mr.noteDetails = barNotes;
            mr.hasReference = true;
            mr.pitchNames = new String[barNotes.size()];
            mr.noteStabilities = new float[barNotes.size()];
            mr.noteEnergies = new float[barNotes.size()];
            for (int i = 0; i < barNotes.size(); i++) {
                mr.pitchNames[i] = barNotes.get(i).noteName;
                mr.noteStabilities[i] = barNotes.get(i).stability;
                mr.noteEnergies[i] = barNotes.get(i).rmsEnergy;
            }
            int cnt = 0, okCnt = 0;
            float devSum = 0; int devCnt = 0;
            for (NoteEvent n : barNotes) {
                int idx = n.referenceNoteIndex;
                if (idx < 0 || idx >= structuredReferenceNotes.size()) continue;
                cnt++;
                if (n.midiNote == structuredReferenceNotes.get(idx).midiNote) okCnt++;
                if (n.frequency > 0 && structuredReferenceNotes.get(idx).frequency > 0) {
                    float cd = n.centDeviation;
                    float semiMod = Math.abs(cd) % 1200;
                    // Octave-shifted notes get the same fixed penalty as in
                    // buildMeasuresFromComparison: +1210 cents scores 0.
                    if (semiMod <= 50 && Math.abs(cd) > 600) semiMod = 50 + Math.round(Math.abs(cd)/1200) * 30;
                    devSum += Math.max(0, Math.min(100, 100 - semiMod * 2)); devCnt++;
                }
            }
            mr.noteAccuracyScore = cnt > 0 ? Math.round(okCnt * 100f / cnt) : 0;
            mr.noteAccuracyValid = cnt > 0;
            mr.correctCount = okCnt; mr.totalCount = cnt;
            mr.pitchAccuracyScore = devCnt > 0 ? Math.round(devSum / devCnt) : 0;
            mr.pitchScore = mr.pitchAccuracyScore;
            // 节奏准确: 下面按全局算法统一填写
            mr.rhythmAccuracyScore = 0; mr.rhythmScore = 0; mr.rhythmAccuracyValid = false;
            // 速度稳定: 按音符数给固定分
            int stab = barNotes.size() >= 3 ? 70 : 50;
            mr.tempoStabilityScore = stab; mr.consistencyScore = stab;
            // 表现力: 按音符数给分
            int expr = barNotes.size() > 0 ? Math.min(100, 40 + barNotes.size() * 10) : 0;
            mr.expressionScore = expr;
            // The fixed weights sum to 1 and are not renormalized, so a 0 rhythm score lowers this
            // provisional total, which is replaced after the global rhythm pass.
            mr.totalScore = Math.round(
                0.25f * mr.noteAccuracyScore + 0.30f * mr.pitchAccuracyScore +
                0.20f * mr.rhythmAccuracyScore + 0.15f * mr.tempoStabilityScore + 0.10f * expr);
            measures.add(mr);
        }

        // 全局节奏准确
        int cpAll = 0, tpAll = 0;
        // The rhythm ratio uses the same rules as buildMeasuresFromComparison: both notes aligned,
        // user gap over 50 ms and within 25% of the reference gap.
        for (int i = 1; i < serverNotes.size(); i++) {
            NoteEvent pr = serverNotes.get(i-1), cr = serverNotes.get(i);
            if (pr.referenceNoteIndex < 0 || cr.referenceNoteIndex < 0) continue;
            if (cr.referenceNoteIndex >= structuredReferenceNotes.size()
                    || pr.referenceNoteIndex >= structuredReferenceNotes.size()) continue;
            float uIOI = cr.startTimeMs - pr.startTimeMs;
            if (uIOI <= 50) continue;
            float rIOI = structuredReferenceNotes.get(cr.referenceNoteIndex).startTimeMs
                - structuredReferenceNotes.get(pr.referenceNoteIndex).startTimeMs;
            if (rIOI <= 0) continue; tpAll++;
            if (Math.abs(uIOI / rIOI - 1) < 0.25f) cpAll++;
        }
        int allRy = tpAll > 0 ? Math.round(cpAll * 100f / tpAll) : 0;
        for (MeasureResult mr : measures) {
            mr.rhythmAccuracyScore = allRy; mr.rhythmAccuracyValid = tpAll > 0;
            mr.rhythmScore = allRy;
            // For note 80, pitch 60, rhythm 50, tempo 70 and expression 70, the total is 20 + 18 +
            // 10 + 10.5 + 7 = 65.5, which rounds to 66.
            mr.totalScore = Math.round(0.25f * mr.noteAccuracyScore + 0.30f * mr.pitchAccuracyScore +
                0.20f * allRy + 0.15f * mr.tempoStabilityScore + 0.10f * mr.expressionScore);
        }
        result.measures = measures; result.measureCount = measures.size();
        // The recording total is the mean of the positive bar totals.
        result.totalScore = calcTotalScore(measures);
        return result;
    }

    /**
     * setHardwareMode: 切换音符分割与音高检测参数
     * 影响 energyMinThreshold、energyPeakRatio、minNoteDurationMs、silenceGapMs、yinThreshold
     */
    public void setHardwareMode(boolean hardware) {
        this.hardwareMode = hardware;
        // Hardware mode lowers the energy cutoff and the minimum note length, raises the sustain
        // ratio and makes YIN stricter; the silence gap stays 30 ms in both modes.
        if (hardware) {
            energyMinThreshold = 0.012f;
            energyPeakRatio = 0.45f;
            minNoteDurationMs = 40f;          // 最短音符: 40ms
            silenceGapMs = 30f;
            yinThreshold = 0.10f;
            rhythmToleranceRatio = 0.12f;
        } else {
            energyMinThreshold = 0.015f;
            energyPeakRatio = 0.30f;
            minNoteDurationMs = 50f;
            silenceGapMs = 30f;
            yinThreshold = 0.15f;
            rhythmToleranceRatio = 0.30f;
        }
    }

    /**
     * setMode: 始终使用非硬件模式参数
     */
    public void setMode(boolean highFreq) {
        setHardwareMode(false);
    }

    public void setConfig(int sampleRate, int beatsPerMeasure,
                           long barStartTime, long beatDurationMs,
                           long recordingStartTime) {
        // The sample rate given here is replaced by the WAV header in analyze. A non-positive
        // beatDurationMs triggers the 500 ms fallbacks, or a 2000 ms bar length in
        // self-consistency scoring.
        this.sampleRate = sampleRate;
        this.beatsPerMeasure = beatsPerMeasure;
        this.barStartTime = barStartTime;
        this.beatDurationMs = beatDurationMs;
        this.recordingStartTime = recordingStartTime;
    }

    /** 设置调性, 为空时默认 C */
    public void setKeySignature(String key) {
        // Null or empty falls back to "C", so pitchClassToSolfege always receives a key.
        this.keySignature = (key != null && !key.isEmpty()) ? key : "C";
    }

    public void setVoiceModelData(String json) {
        this.voiceModelData = json;
    }

    public void setTrainingStage(int stage) {
        // useDtwMode is recomputed from the current hasRef, so setReferenceData and this call can
        // come in either order.
        this.trainingStage = stage;
        // 认谱阶段且有参考音高曲线时开启DTW模式
        this.useDtwMode = (stage == 1 && hasRef);
    }

    /** 设置自练关卡 — >0 进入自练模式 */
    public void setSelfStudyStage(int stage) {
        this.selfStudyStage = stage;
        // Stages below 1 clear the self-study flag.
        this.selfStudyMode = stage >= 1;
    }

    public void setReferenceData(AudioRefAnalyzer.AudioRefData data) {
        this.referenceData = data;
        // hasRef counts only a non-empty pitch contour; structured reference notes do not set it.
        this.hasRef = (data != null && data.pitchContour != null && !data.pitchContour.isEmpty());
        // 认谱阶段且有参考音高曲线时走 DTW 认谱路径
        this.useDtwMode = (trainingStage == 1 && hasRef);
    }

    /** 设置参考音符(JSON数组) — 优先于 referenceData */
    public void setReferenceNotes(String json) {
        // Null or empty JSON clears the structured reference, so later analyses fall back to
        // referenceData.
        if (json == null || json.isEmpty()) { structuredReferenceNotes = null; return; }
        try {
            JSONArray arr = new JSONArray(json);
            List<NoteEvent> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // Missing fields get defaults: 440 Hz, a start of 0 and an end 500 ms after the
                // start.
                float freq = (float) o.optDouble("frequency", 440);
                float startMs = (float) o.optDouble("startMs", 0);
                float endMs = (float) o.optDouble("endMs", startMs + 500);
                NoteEvent ne = new NoteEvent(freq, startMs, endMs);
                // An explicit "midi" value overrides the number derived from the frequency, and
                // "noteName" overrides the derived name.
                ne.midiNote = o.optInt("midi", ne.midiNote);
                ne.noteName = o.optString("noteName", ne.noteName);
                ne.confidence = (float) o.optDouble("confidence", 0.8);
                ne.groupIndex = o.optInt("group", -1);
                list.add(ne);
            }
            // An empty array is stored as null, which keeps the rule that the list is never empty.
            structuredReferenceNotes = list.isEmpty() ? null : list;
        } catch (Exception e) {
            // Any malformed element discards the whole list, not just that element.
            Log.e(TAG, "解析参考音符JSON失败", e);
            structuredReferenceNotes = null;
        }
    }

    /** 设置参考音符(JSON + 每小节拍数) — 由起始间隔中位数估计拍长, 推算每个音符的 measureIndex */
    public void setReferenceNotes(String json, int bpm) {
        // The second argument is beats per measure, not tempo; it is stored in beatsPerMeasure for
        // every later bar calculation.
        this.beatsPerMeasure = bpm;
        setReferenceNotes(json);
        if (structuredReferenceNotes == null || structuredReferenceNotes.isEmpty()) return;
        List<NoteEvent> ref = structuredReferenceNotes;
        List<Float> ioiList = new ArrayList<>();
        for (int i = 1; i < ref.size(); i++) {
            float ioi = ref.get(i).startTimeMs - ref.get(i-1).startTimeMs;
            // Gaps of 50 ms or less and of 10 s or more are excluded from the beat estimate.
            if (ioi > 50 && ioi < 10000) ioiList.add(ioi);
        }
        // 取中位数
        float beatVal = 500;
        if (!ioiList.isEmpty()) {
            Collections.sort(ioiList);
            // The index size/2 takes the upper middle value for an even count.
            beatVal = ioiList.get(ioiList.size() / 2);
        }
        for (NoteEvent n : ref) {
            // Each note's bar comes from its rounded beat index: with a 500 ms beat and 4 beats
            // per bar, a note at 2500 ms is beat 5, which is measure 1.
            int beatIdx = beatVal > 0 ? Math.round(n.startTimeMs / beatVal) : 0;
            n.measureIndex = bpm > 0 ? beatIdx / bpm : 0;
        }
    }

    /** 设置参考节奏(JSON数组 + 每小节拍数) — 按累计拍数重新计算 measureIndex */
    public void setReferenceRhythm(String json, int bpm) {
        // Applies only after structured reference notes exist. Rhythm entries beyond the reference
        // length are ignored, and extra reference notes keep their earlier measureIndex.
        if (json == null || json.isEmpty() || structuredReferenceNotes == null) return;
        try {
            JSONArray arr = new JSONArray(json);
            List<NoteEvent> ref = structuredReferenceNotes;
            float measStart = 0;
            for (int i = 0; i < arr.length() && i < ref.size(); i++) {
                JSONObject o = arr.getJSONObject(i);
                float beat = (float) o.optDouble("quantized", 1.0);
                NoteEvent n = ref.get(i);
                // The measure is read before the note's beats are added, so it reflects where the
                // note starts. Beats 1, 1, 2, 1 with 4 per bar give measures 0, 0, 0, 1.
                n.measureIndex = (int)(measStart / bpm);
                measStart += beat;
            }
        } catch (Exception e) {
            Log.e(TAG, "解析参考节奏JSON失败", e);
        }
    }

    /** 读取 WAV 文件 → PCM float[] */
    public static class WavData {
        float[] pcm;
        int sampleRate;

        private WavData() {}
    }

    private static int readI16(byte[] b, int off) {
        // Little-endian unsigned 16-bit value from two bytes.
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    private static int readI32(byte[] b, int off) {
        // Little-endian 32-bit value from four bytes.
        return (b[off] & 0xFF) | ((b[off+1] & 0xFF) << 8)
                | ((b[off+2] & 0xFF) << 16) | ((b[off+3] & 0xFF) << 24);
    }

    /**
     * Assumes a RIFF/WAVE file with a fmt chunk starting right after the 12-byte RIFF header. Only
     * uncompressed 8-bit or 16-bit PCM is decoded, and any other shape returns null.
     */
    WavData readWav(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] header = new byte[44];
            // Files shorter than the 44-byte canonical header are rejected.
            if (fis.read(header) != 44) { fis.close(); return null; }

            String riff = new String(header, 0, 4);
            String wave = new String(header, 8, 4);
            if (!"RIFF".equals(riff) || !"WAVE".equals(wave)) { fis.close(); return null; }

            int channels = readI16(header, 22);
            int bps = readI16(header, 34);
            int fmtSize = readI32(header, 16);
            int format = readI16(header, 20);
            // The format code is read at offset 20; only code 1 (uncompressed PCM) is accepted.
            if (format != 1) { fis.close(); return null; }  // 仅支持 PCM
            int sr = readI32(header, 24);

            // 跳过 fmt 块超出 16 字节的部分
            int toSkip = fmtSize - 16;

            int dataSize;
            // With a 16-byte fmt chunk and "data" at offset 36, the size is read from the header
            // directly. Otherwise the stream is moved to the first byte after the fmt chunk (20 +
            // fmtSize), and each chunk header is read and its body skipped until "data" appears.
            if (toSkip <= 0 && "data".equals(new String(header, 36, 4))) {
                dataSize = readI32(header, 40);
            } else {
                // 搜索 data chunk
                fis.getChannel().position(20L + fmtSize);
                byte[] chunkHdr = new byte[8];
                dataSize = 0;
                while (fis.read(chunkHdr) >= 8) {
                    if ("data".equals(new String(chunkHdr, 0, 4))) {
                        dataSize = readI32(chunkHdr, 4);
                        break;
                    }
                    int skipSize = readI32(chunkHdr, 4);
                    fis.skip(skipSize);
                }
            }

            // data 块大小缺失时取文件剩余长度
            if (dataSize <= 0) {
                // When no data size was found, everything left in the file is read as samples.
                long rem = file.length() - fis.getChannel().position();
                if (rem > 0) dataSize = (int) Math.min(rem, Integer.MAX_VALUE);
                else { fis.close(); return null; }
            }
            byte[] data = new byte[dataSize];
            int read = fis.read(data);
            fis.close();
            if (read <= 0) return null;

            float[] pcm;
            if (bps == 16) {
                // read / 2 uses the bytes actually read, so a short read yields fewer samples
                // rather than trailing zeros.
                int numSamples = read / 2;
                pcm = new float[numSamples];
                ShortBuffer sb = ByteBuffer.wrap(data)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer();
                for (int i = 0; i < numSamples && i < sb.capacity(); i++) {
                    // Signed 16-bit samples are divided by 32768, so they fall in [-1, 1).
                    pcm[i] = sb.get(i) / 32768f;
                }
            } else if (bps == 8) {
                pcm = new float[read];
                for (int i = 0; i < read; i++) {
                    // 8-bit WAV samples are unsigned and centred on 128, so 0 maps to -1 and 255
                    // to just under 1.
                    pcm[i] = ((data[i] & 0xFF) / 128f) - 1f;
                }
            } else {
                return null;
            }

            // 多声道 → 单声道（各声道平均）
            float[] mono = pcm;
            if (channels > 1) {
                // Interleaved channels are averaged into one channel.
                mono = mixMono(pcm, channels);
            }

            WavData wavData = new WavData();
            wavData.pcm = mono;
            // A non-positive rate in the header keeps the current sampleRate field.
            wavData.sampleRate = sr > 0 ? sr : sampleRate;
            return wavData;

        } catch (Exception e) {
            Log.e(TAG, "WAV读取失败", e);
            return null;
        }
    }

    // ==================== 节奏 ====================

    /**
     * 节拍检测 — 暴力搜索
     *
     * 尝试拍间隔 150-1500ms（步长 10ms），
     * 计算各音符起始间隔接近拍间隔整数倍的程度, 取得分最高者,
     * 然后为每个音符写入 ioiMs/beats/rhythmStable/rhythmLabel, 返回 BPM
     */
    public int detectRhythm(List<NoteEvent> notes) {
        // With fewer than 3 notes, or no gaps between 100 and 5000 ms, the method returns 120 and
        // leaves the notes unlabelled.
        if (notes == null || notes.size() < 3) return 120;

        // 收集 IOI
        List<Float> ioiList = new ArrayList<>();
        for (int i = 0; i < notes.size() - 1; i++) {
            float ioi = notes.get(i + 1).startTimeMs - notes.get(i).startTimeMs;
            if (ioi > 100 && ioi < 5000) ioiList.add(ioi);
        }
        if (ioiList.isEmpty()) return 120;

        // bestBpm / bpm 在此为拍间隔 ms
        int bestBpm = 500;
        float bestScore = 0;
        // Tries 136 candidate beat intervals from 150 to 1500 ms. Each gap within 25% of a whole
        // multiple adds 1 - 4·err: a 520 ms gap against a 500 ms candidate has err 0.038 and adds
        // 0.85.
        for (int bpm = 150; bpm <= 1500; bpm += 10) {
            float score = 0f;
            // 计算所有 IOI 接近拍间隔整数倍的程度
            for (float ioi : ioiList) {
                float ratio = ioi / bpm;
                float rounded = Math.max(1, Math.round(ratio));
                float err = Math.abs(ratio - rounded) / Math.max(ratio, 0.001f);
                if (err < 0.25f) {
                    score += 1f - err * 4f;
                }
            }
            // The strict > keeps the earliest, that is shortest, interval when two candidates tie.
            if (score > bestScore) { bestScore = score; bestBpm = bpm; }
        }

        // 分配时值
        for (int i = 0; i < notes.size(); i++) {
            NoteEvent n = notes.get(i);
            // IOI 到下一个音符（最后一个音符用 duration 估算）
            float nextIOI = (i < notes.size() - 1)
                    ? notes.get(i + 1).startTimeMs - n.startTimeMs
                    : n.durationMs;
            n.ioiMs = nextIOI;
            // With a 500 ms beat, a 740 ms gap is 1.48 beats and quantizes to 1.5 with error
            // 0.014, so the note is stable and labelled 附点四分.
            float beats = nextIOI / bestBpm;
            // 量化到最近 0.25 拍
            beats = Math.max(0.25f, Math.round(beats * 4) / 4f);
            float err = Math.abs(nextIOI / bestBpm - beats) / Math.max(nextIOI/bestBpm, 0.001f);
            // beats keeps the raw ratio, while the label and the stability flag use the quantized
            // value.
            n.beats = nextIOI / bestBpm;
            n.rhythmStable = err < 0.15f;
            n.rhythmLabel = rhythmSymbol(beats);
        }

        // Converts the winning interval back to beats per minute: 500 ms gives 120.
        return Math.round(60000f / bestBpm);
    }

    /** 拍数转节奏符号 */
    private static String rhythmSymbol(float beats) {
        // The thresholds sit halfway between standard durations, and every beat count of 0.625 or
        // less maps to the same eighth-note label.
        if (beats <= 0.375f) return "八分";         // 0.25 拍也记为八分
        if (beats <= 0.625f) return "八分";         // 0.5 拍
        if (beats <= 0.875f) return "附点八分";     // 0.75 拍
        if (beats <= 1.25f) return "四分";           // 1.0 拍
        if (beats <= 1.5f) return "附点四分";       // 1.5 拍
        if (beats <= 2.5f) return "二分";             // 2.0 拍
        if (beats <= 3.5f) return "附点二分";       // 3.0 拍
        return "全音";                               // 4.0 拍+
    }

    /**
     * Reports only whether a pitch contour was supplied; structured reference notes do not affect
     * it.
     */
    public boolean hasReference() { return hasRef; }

    /** 只提取节奏起始点（ms），不做音高分析 */
    public float[] analyzeRhythmEventsOnly(File pcmFile) {
        // Missing or tiny files, unreadable audio and near-silent audio all return an empty array
        // rather than null.
        if (pcmFile == null || !pcmFile.exists() || pcmFile.length() < 100) return new float[0];
        try {
            WavData wav = readWav(pcmFile);
            if (wav == null || wav.pcm == null || wav.pcm.length == 0) return new float[0];
            // Like analyze, this overwrites the sampleRate field with the file's rate.
            sampleRate = wav.sampleRate;
            // 快速能量检测
            double sumSq = 0;
            for (float s : wav.pcm) sumSq += s * s;
            if (Math.sqrt(sumSq / wav.pcm.length) < 0.002) return new float[0];
            // 按 1/4 拍分块检测能量起始
            int framesPer = (int)(beatDurationMs > 0 ? beatDurationMs / 1000.0 * sampleRate / 4.0
                    : sampleRate * 0.16);
            // Blocks are a quarter beat long: a 500 ms beat at 22050 Hz gives 2756 samples, with
            // 512 as the minimum. Without a beat duration, 0.16 s blocks are used.
            if (framesPer < 512) framesPer = 512;
            List<Float> onsets = new ArrayList<>();
            int totalFrames = wav.pcm.length / framesPer;
            // Inside a block, energy is measured in 40 ms sub-windows (882 samples at 22050 Hz, at
            // least 256).
            int hopLen = (int)(sampleRate * 0.04);
            if (hopLen < 256) hopLen = 256;
            boolean wasActive = false;
            for (int f = 0; f < totalFrames; f++) {
                int s = f * framesPer;
                double e = 0;
                for (int h = 0; h < framesPer; h += hopLen) {
                    int s2 = s + h;
                    if (s2 >= wav.pcm.length) break;
                    int len = Math.min(hopLen, framesPer - h);
                    double sq = 0;
                    for (int i = 0; i < len; i++) { float v = wav.pcm[s2+i]; sq += v*v; }
                    if (sq > 1e-9) {
                        double cp = goertzelPower(wav.pcm, s2, len, sampleRate, 2000);
                        // A sub-window adds its energy only when the 2 kHz Goertzel power is at
                        // most 5 times its raw energy.
                        if (sq <= 1e-9 || cp / sq <= 5.0) e += sq; // 跳过 2kHz 成分占主导的片段
                    }
                }
                double rms = Math.sqrt(e / framesPer);
                // An onset is a block whose RMS rises above 0.018 after a block that was not
                // active, timed at the block's first sample.
                boolean active = rms > 0.018;
                if (active && !wasActive) {
                    float t = (float)(s * 1000.0 / sampleRate);
                    // Onsets less than 80 ms after the previous one are dropped.
                    if (onsets.isEmpty() || t - onsets.get(onsets.size()-1) >= 80)
                        onsets.add(t);
                }
                wasActive = active;
            }
            float[] r = new float[onsets.size()];
            for (int i = 0; i < r.length; i++) r[i] = onsets.get(i);
            return r;
        } catch (Exception e) {
            Log.e(TAG, "analyzeRhythmEventsOnly 失败", e); return new float[0];
        }
    }

    /** Goertzel 算法: 计算一段采样在指定频率上的功率 */
    private double goertzelPower(float[] samples, int start, int length, int rate, double freq) {
        // Uses the Goertzel recurrence with coefficient 2·cos(2πf/rate). It stops at the end of
        // the array, so a window that runs past the end uses only the samples that exist.
        double coeff = Math.cos(2 * Math.PI * freq / rate) * 2.0;
        double s1 = 0, s2 = 0;
        for (int i = 0; i < length; i++) {
            int idx = start + i;
            if (idx >= samples.length) break;
            double s0 = coeff * s1 + samples[idx] - s2;
            s2 = s1;
            s1 = s0;
        }
        // Squared magnitude at the target frequency, clamped at 0 so rounding cannot return a
        // negative power.
        double power = s2 * s2 + s1 * s1 - coeff * s1 * s2;
        return power > 0 ? power : 0;
    }

    private static DTWResult toDtwResult(DtwAligner.DtwScore score) {
        DTWResult result = new DTWResult();
        // A null score yields a DTWResult with every field 0.
        if (score == null) return result;
        result.score = score.score;
        result.avgDeviation = score.avgDeviation;
        result.matchedPairs = score.matchedPairs;
        result.correctCount = score.correctCount;
        return result;
    }
}
