/*
 * Splits a sequence of note durations in milliseconds into consecutive groups and matches each
 * group against the fixed pattern table, then turns the matches into a feedback summary. analyze
 * walks the durations from left to right. At each position it converts the next few durations to
 * beats by dividing by the expected beat length, then tries the patterns in table order. It takes
 * the first pattern whose total and per-note errors are within tolerance and jumps past the notes
 * that pattern covered. Where no pattern fits, it records a pattern-less result for that one note
 * and advances by one; getRhythmFeedback counts only results that carry a pattern.
 */
package com.alsanex.evaluation;


import java.util.ArrayList;
import java.util.List;

/**
 * 节奏型匹配器
 * 将连续时值序列匹配为预定义节奏型，输出节奏反馈
 */
public class RhythmPatternMatcher {
    
    /**
     * 节奏匹配结果
     */
    public static class RhythmMatchResult {
        /**
         * Null for fallback results, which analyze creates when no pattern fits at a position.
         */
        public RhythmPattern pattern;        // 匹配的节奏型
        public int startIndex;               // 起始音符索引
        /**
         * Set to 1 minus the average per-note error, so a perfect fit gives 1; fallback results
         * get 0.
         */
        public float confidence;             // 匹配置信度
        /**
         * Relative error of the worst note; for a rest slot the error is twice the actual beats.
         * Left at 0 in fallback results, as is avgError.
         */
        public float maxError;               // 最大偏差比例
        public float avgError;               // 平均偏差比例
        /**
         * True only when every note in the group has an error strictly below 0.25.
         */
        public boolean isCorrect;            // 是否正确
        public String issue;                 // 问题描述
    }

    /**
     * 节奏型定义
     */
    public static class RhythmPattern {
        public String name;              // 节奏型名称
        /**
         * A 0 entry marks a rest slot, which analyze scores by actual length instead of relative
         * error.
         */
        public float[] noteRatios;       // 各音的时值（以拍为单位）
        /**
         * analyze sums noteRatios for the expected total rather than reading this field.
         */
        public int totalBeats;           // 总拍数
        public String description;       // 描述

        public RhythmPattern(String name, float[] ratios, int beats, String desc) {
            this.name = name;
            this.noteRatios = ratios;
            this.totalBeats = beats;
            this.description = desc;
        }
    }

    // 预定义节奏型
    public static final RhythmPattern[] PATTERNS = {
        new RhythmPattern("", new float[]{1.0f}, 1, "♩ 一拍一个音"),
        new RhythmPattern("", new float[]{0.5f, 0.5f}, 1, "♪♪ 平均两个音"),
        new RhythmPattern("", new float[]{0.25f, 0.25f, 0.25f, 0.25f}, 1, ""),
        new RhythmPattern("", new float[]{2.0f}, 2, "♩— 保持两拍"),
        new RhythmPattern("", new float[]{0f, 1f}, 1, "𝄽♩ 空一拍再唱"),
        new RhythmPattern("", new float[]{0.5f, 0.25f, 0.25f}, 1, "♪♫♫ 长短短"),
        new RhythmPattern("", new float[]{0.25f, 0.25f, 0.5f}, 1, "♫♫♪ 短短长"),
        new RhythmPattern("", new float[]{1.5f, 0.5f}, 2, "♩.♪ 长短（后音=前音×1/3）"),
        new RhythmPattern("", new float[]{0.75f, 0.25f}, 1, ""),
        new RhythmPattern("", new float[]{0.5f, 1.0f, 0.5f}, 2, "♪♩♪ 短长短"),
        new RhythmPattern("", new float[]{0.25f, 0.5f, 0.25f}, 1, "♫♪♫ 短长短"),
        new RhythmPattern("", new float[]{0.33f, 0.33f, 0.33f}, 1, ""), // 三连音
        new RhythmPattern("", new float[]{4.0f}, 4, ""),
    };

    /**
     * 分析时值序列的节奏型
     * @param durations 各音符时值数组 (单位: 毫秒)
     * @param expectedBeatDuration 每拍预期毫秒数
     * @return 节奏匹配结果列表
     */
    public static List<RhythmMatchResult> analyze(float[] durations, float expectedBeatDuration) {
        // A null or empty input returns an empty list.
        List<RhythmMatchResult> results = new ArrayList<>();

        if (durations == null || durations.length == 0) return results;

        int i = 0;
        // Each pass adds exactly one result and advances i by at least one, so every index is
        // either the start of a group, inside one, or a fallback entry.
        while (i < durations.length) {
            RhythmMatchResult matched = null;

            // 按顺序尝试各节奏型，取第一个满足误差条件的
            for (RhythmPattern pattern : PATTERNS) {
                // Patterns longer than the remaining notes are skipped, so near the end only
                // shorter patterns can match.
                if (i + pattern.noteRatios.length > durations.length) continue;

                // 检查总时值是否接近
                float totalExpected = 0;
                // Expected group length in beats, e.g. 0.5 + 0.25 + 0.25 = 1.0 for the
                // long-short-short pattern.
                for (float r : pattern.noteRatios) totalExpected += r;

                float totalActual = 0;
                float[] actualRatios = new float[pattern.noteRatios.length];
                for (int j = 0; j < pattern.noteRatios.length; j++) {
                    // Duration in beats: 250 ms at a 500 ms beat gives 0.5.
                    actualRatios[j] = durations[i + j] / expectedBeatDuration;
                    totalActual += actualRatios[j];
                }

                // 总时值误差检查
                float totalError = Math.abs(totalActual - totalExpected) / totalExpected;
                // The group's total must be within 30% of the pattern's total. For example, with
                // durations 250 and 250 at 500 ms, the first pattern [1.0] sees 0.5 beats, an
                // error of 0.5, and is rejected. The second pattern [0.5, 0.5] sees 1.0, an error
                // of 0, and continues.
                if (totalError > 0.3f) continue;

                // 各音比例误差
                float avgRatioError = 0;
                float maxRatioError = 0;
                for (int j = 0; j < pattern.noteRatios.length; j++) {
                    float ratioError;
                    // A rest has an expected ratio of 0, which cannot be divided by, so the error
                    // is the sound's length doubled: 0.1 beats of sound gives 0.2.
                    if (pattern.noteRatios[j] == 0) {
                        // 休止符
                        ratioError = Math.abs(actualRatios[j]) * 2;
                    } else {
                        // Relative error, e.g. expected 0.5 and actual 0.6 gives 0.2.
                        ratioError = Math.abs(actualRatios[j] - pattern.noteRatios[j]) / pattern.noteRatios[j];
                    }
                    avgRatioError += ratioError;
                    if (ratioError > maxRatioError) {
                        maxRatioError = ratioError;
                    }
                }
                avgRatioError /= pattern.noteRatios.length;

                // Acceptance uses the average, so one far-off note can pass if the others are
                // close; isCorrect below is judged on the maximum instead.
                if (avgRatioError < 0.35f) {
                    matched = new RhythmMatchResult();
                    matched.pattern = pattern;
                    matched.startIndex = i;
                    matched.confidence = 1 - avgRatioError;
                    matched.maxError = maxRatioError;
                    matched.avgError = avgRatioError;

                    // 生成描述
                    if (maxRatioError > 0.25f) {
                        int worstIdx = -1;
                        float worstErr = 0;
                        for (int j = 0; j < pattern.noteRatios.length; j++) {
                            float err = pattern.noteRatios[j] == 0
                                ? Math.abs(actualRatios[j]) * 2
                                : Math.abs(actualRatios[j] - pattern.noteRatios[j]) / pattern.noteRatios[j];
                            if (err > worstErr) { worstErr = err; worstIdx = j; }
                        }
                        // Since the maximum error here exceeds 0.25 and worstErr starts at 0, the
                        // scan finds an index.
                        if (worstIdx >= 0) {
                            matched.issue = String.format("", 
                                pattern.name, worstIdx + 1,
                                actualRatios[worstIdx] > pattern.noteRatios[worstIdx] ? "" : "",
                                worstErr * 100);
                        }
                    }
                    // A maximum of exactly 0.25 yields isCorrect false with issue left null,
                    // because the issue branch needs more than 0.25.
                    matched.isCorrect = maxRatioError < 0.25f;
                    // The first acceptable pattern wins, so table order sets priority rather than
                    // best fit.
                    break;
                }
            }

            if (matched != null) {
                results.add(matched);
                // Skip every note the matched pattern consumed.
                i += matched.pattern.noteRatios.length;
            } else {
                // 未匹配节奏型，创建基础结果
                RhythmMatchResult fallback = new RhythmMatchResult();
                fallback.pattern = null;
                fallback.startIndex = i;
                fallback.confidence = 0;
                fallback.isCorrect = false;
                // The issue is formatted with the total milliseconds of all notes before this one.
                fallback.issue = String.format("", getTimeFromIndex(durations, i));
                results.add(fallback);
                i++;
            }
        }

        return results;
    }

    /**
     * 获取指定音符之前的累计时值（用于提示）
     */
    private static float getTimeFromIndex(float[] durations, int index) {
        // Sums durations before index, clipped to the array length; index 0 gives 0.
        float time = 0;
        for (int i = 0; i < index && i < durations.length; i++) {
            time += durations[i];
        }
        return time;
    }

    /**
     * 汇总节奏反馈
     */
    public static String getRhythmFeedback(List<RhythmMatchResult> results) {
        // An empty list yields the no-rhythm message, distinct from the all-fallback case below.
        if (results.isEmpty()) return "未检测到节奏";

        int correct = 0;
        int total = 0;
        StringBuilder issues = new StringBuilder();

        for (RhythmMatchResult r : results) {
            // Fallback results count neither toward total nor toward issues.
            if (r.pattern != null) {
                total++;
                if (r.isCorrect) {
                    correct++;
                } else if (r.issue != null) {
                    if (issues.length() > 0) issues.append("");
                    issues.append(r.issue);
                }
            }
        }

        String summary;
        // Total is 0 when every result is a fallback.
        if (total == 0) {
            summary = "节奏型识别中";
        } else if (correct * 100 / total >= 90) {
            summary = "节奏感很好！";
        } else if (correct * 100 / total >= 80) {
            summary = "节奏感不错，个别地方需注意";
        } else if (correct * 100 / total >= 70) {
            // This band reports how many matched groups were incorrect.
            summary = "基本正确，有" + (total - correct) + "";
        } else {
            summary = "";
        }

        // Collected issue texts are appended directly after the summary.
        if (issues.length() > 0) {
            return new StringBuilder(summary).append(issues.toString()).toString();
        }
        return summary;
    }
}
