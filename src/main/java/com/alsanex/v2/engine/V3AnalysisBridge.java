/*
 * Wraps one OfflineAnalyzer and one BeatTracker for the practice app. Live mono frames go to the
 * beat tracker for a current BPM, while finished WAV recordings go to the analyzer and are reduced
 * to a flat AnalysisResult of integer scores. The same analyzer serves every call, so a reference
 * and training stage set earlier remain in effect for later analyzePractice calls, and
 * hasReference reports whether a reference is present. Installing a reference also switches the
 * analyzer's hardware mode off.
 */
package com.alsanex.v2.engine;

import com.alsanex.audio.AudioRefAnalyzer;
import com.alsanex.audio.BeatTracker;
import com.alsanex.audio.OfflineAnalyzer;

import java.io.File;
import java.util.List;

/**
 * V3 深度分析桥接 — 连接V2练谱APP和OfflineAnalyzer音频分析引擎
 */
public class V3AnalysisBridge {

    private OfflineAnalyzer analyzer;
    private BeatTracker beatTracker;

    /** 深度分析结果 */
    public static class AnalysisResult {
        public int noteAccuracy;      // 音符准确率
        public int pitchAccuracy;     // 音准
        public int rhythmAccuracy;    // 节奏
        public int expressionScore;   // 表现力
        public int tempoStability;    // 稳定度
        public int noteCount;         // 录音检测到的音符数
        public int detectedBpm;       // 检测到的速度

        /**
         * The text shows five of the seven fields; tempoStability and noteCount are left out.
         */
        public String getSummary() {
            return "📊 深度分析\n"
                + "音符准确: " + noteAccuracy + "\n"
                + "音准: " + pitchAccuracy + "\n"
                + "节奏: " + rhythmAccuracy + "\n"
                + "表达: " + expressionScore + "\n"
                + "BPM: " + detectedBpm;
        }
    }

    public V3AnalysisBridge() {
        analyzer = new OfflineAnalyzer();
        beatTracker = new BeatTracker(44100);
    }

    /**
     * 处理一帧音频并返回当前BPM
     */
    public float processBeatFrame(short[] mono) {
        beatTracker.processFrame(mono);
        return (float) beatTracker.getCurrentBpm();
    }

    /**
     * 检查参考是否已设置
     */
    public boolean hasReference() {
        return analyzer.hasReference();
    }

    /**
     * 对WAV录音进行深度分析
     * @param wavPath 录音WAV文件路径
     * @return 分析结果，文件不存在或分析失败时返回 null
     */
    public AnalysisResult analyzePractice(String wavPath) {
        File wav = new File(wavPath);
        // A missing file returns null before the analyzer's config is touched; a null from analyze
        // is likewise returned as null.
        if (!wav.exists()) return null;

        // 设置默认参数
        analyzer.setConfig(44100, 4, 0, 750, 0);

        // setConfig runs again on every call, so these values replace any earlier config before
        // each analysis.
        OfflineAnalyzer.AnalysisResult raw = analyzer.analyze(wav);
        if (raw == null) return null;

        // 转换到V2结果格式
        AnalysisResult result = new AnalysisResult();
        result.noteCount = raw.notes != null ? raw.notes.size() : 0;
        // Only the last measure's scores are copied and earlier measures are ignored; with no
        // measures all five scores stay 0.
        if (raw.measures != null && !raw.measures.isEmpty()) {
            // 取最后一个小节的评分
            OfflineAnalyzer.MeasureResult lastMeasure = raw.measures.get(raw.measures.size() - 1);
            result.noteAccuracy = lastMeasure.noteAccuracyScore;
            result.pitchAccuracy = lastMeasure.pitchAccuracyScore;
            result.rhythmAccuracy = lastMeasure.rhythmScore;
            result.expressionScore = lastMeasure.expressionScore;
            result.tempoStability = lastMeasure.tempoStabilityScore;
        }
        // 检测BPM
        if (raw.notes != null && raw.notes.size() >= 2) {
            result.detectedBpm = analyzer.detectRhythm(raw.notes);
        }

        return result;
    }

    /**
     * 设置参考音频
     */
    public void setReferenceFromAudio(String wavPath) {
        // 分析参考录音的音高轮廓
        java.util.List<AudioRefAnalyzer.PitchPoint> refPitch = AudioRefAnalyzer.analyzePitchContour(wavPath);
        // If no contour comes back, the existing reference and hardware mode are left as they
        // were.
        if (refPitch != null) {
            AudioRefAnalyzer.AudioRefData refData = new AudioRefAnalyzer.AudioRefData();
            refData.pitchContour = refPitch;
            analyzer.setReferenceData(refData);
            analyzer.setHardwareMode(false);
        }
    }

    /**
     * 设置参考音符
     */
    public void setReferenceNotes(String wavPath, int score) {
        // Unlike setReferenceFromAudio, this switches hardware mode off without any condition.
        analyzer.setReferenceNotes(wavPath, score);
        analyzer.setHardwareMode(false);
    }

    /**
     * 设置训练阶段
     */
    public void setTrainingStage(int stage) {
        analyzer.setTrainingStage(stage);
    }
}
