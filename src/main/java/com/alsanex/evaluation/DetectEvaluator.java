/*
 * Accumulates raw measurements from the record calls (pitch error with confidence, beat times and
 * deviations, rhythm-pattern outcomes, volume and pitch jitter) into running totals.
 * generateReport then turns these totals into five 0 to 100 dimension scores, a sixth score that
 * averages them, a letter rating and a comment for each score. The six Dimension objects are
 * created once and rescored in place on every report, and each report holds this evaluator's own
 * dimension and issue lists, so a later report changes an earlier one. No method resets the
 * totals, so every report covers everything recorded since construction.
 */
package com.alsanex.evaluation;

import java.util.ArrayList;
import java.util.List;

public class DetectEvaluator {
    
    public static class EvaluationReport {
        public String scoreTitle;
        public String scoreId;
        public float totalScore;
        public String rating;
        public List<Dimension> dimensions;
        public List<String> rhythmIssues;
        public float detectedBpm;
        public int sampleCount;
        public String message;
        public long timestamp;
        
        public String getSummary() {
            // A report for too little input carries only message, so that text is shown instead of
            // a score.
            if (message != null) return message;
            return String.format("综合评分: %.1f | 评级: %s", totalScore, rating);
        }
        
        public String getDetailedReport() {
            StringBuilder sb = new StringBuilder();
            // dimensions is null in the same too-short case that sets message.
            if (dimensions == null) return "暂无评价数据";
            
            sb.append("=== 演奏评价报告 ===\n\n");
            for (Dimension dim : dimensions) {
                sb.append(String.format("%s: %.0f分 - %s\n", dim.name, dim.score, dim.comment));
            }
            sb.append(String.format("\n综合评分: %.1f\n", totalScore));
            sb.append(String.format("评级: %s\n", rating));
            sb.append(String.format("检测样本: %d个\n", sampleCount));
            // A BPM of 0 means no beat was recorded, so this line is left out.
            if (detectedBpm > 0) {
                sb.append(String.format("检测BPM: %.0f\n", detectedBpm));
            }
            if (rhythmIssues != null && !rhythmIssues.isEmpty()) {
                sb.append("\n节奏型问题:\n");
                for (String issue : rhythmIssues) {
                    sb.append("  • ").append(issue).append("\n");
                }
            }
            return sb.toString();
        }
    }
    
    public static class Dimension {
        public String name;
        public float score;
        public String comment;
        
        public Dimension(String name) {
            this.name = name;
            this.score = 0;
        }
    }
    
    /**
     * Order matters: generateReport reads positions 0 to 4 by number and treats the last entry as
     * the overall average.
     */
    private List<Dimension> dimensions;

    private int totalSamples = 0;
    private int validPitchCount = 0;
    private float pitchErrorSum = 0;
    private int pitchErrorCount = 0;
    private List<Float> onsetTimes = new ArrayList<>();
    private float detectedBpm = 0;
    private int validBeatCount = 0;
    private float beatDeviationSum = 0;
    private int correctRhythmPatterns = 0;
    private int totalRhythmPatterns = 0;
    private List<String> rhythmIssues = new ArrayList<>();
    private float totalVolume = 0;
    private List<Float> pitchJitters = new ArrayList<>();

    public DetectEvaluator() {
        dimensions = new ArrayList<>();
        dimensions.add(new Dimension("音准度"));
        dimensions.add(new Dimension("固定拍感"));
        dimensions.add(new Dimension("节奏感"));
        dimensions.add(new Dimension("力度控制"));
        dimensions.add(new Dimension("稳定性"));
        dimensions.add(new Dimension("综合表现"));
    }

    /**
     * Every call counts as a sample, but only confidence above 0.5 adds to the pitch error.
     * totalSamples is also the divisor for the average volume.
     */
    public void recordPitch(float cents, float confidence) {
        totalSamples++;
        if (confidence > 0.5f) {
            pitchErrorSum += Math.abs(cents);
            pitchErrorCount++;
            validPitchCount++;
        }
    }

    public void recordBeat(float beatTime, float detectedBpm, float deviation) {
        onsetTimes.add(beatTime);
        // Keeps only the most recent BPM. A negative deviation still keeps its onset for interval
        // analysis but stays out of the deviation average.
        this.detectedBpm = detectedBpm;
        if (deviation >= 0) {
            beatDeviationSum += deviation;
            validBeatCount++;
        }
    }

    public void recordRhythmPattern(boolean correct, String issue) {
        totalRhythmPatterns++;
        if (correct) {
            correctRhythmPatterns++;
        } else {
            // Issues are kept in order, duplicates included, and listed in the report.
            rhythmIssues.add(issue);
        }
    }

    public void recordVolume(float volume) {
        totalVolume += volume;
    }

    public void recordStability(float jitter) {
        pitchJitters.add(jitter);
    }

    public EvaluationReport generateReport() {
        EvaluationReport report = new EvaluationReport();

        // With no samples, no dimension is scored and the report carries only the message.
        if (totalSamples == 0) {
            report.message = "检测时间太短，无法评价";
            return report;
        }

        Dimension pitchDim = dimensions.get(0);
        if (pitchErrorCount > 0) {
            float avgError = pitchErrorSum / pitchErrorCount;
            // Each cent of average error costs 2 points, so 15 cents gives 70 and 50 cents or more
            // gives 0. With no confident sample, the score is 0.
            pitchDim.score = Math.max(0, 100 - avgError * 2);
            pitchDim.score = Math.min(100, pitchDim.score);
        } else {
            pitchDim.score = 0;
        }
        pitchDim.comment = getPitchComment(pitchDim.score, pitchErrorCount > 0 ? pitchErrorSum / pitchErrorCount : 0);

        Dimension beatDim = dimensions.get(1);
        if (validBeatCount > 0) {
            float avgDeviation = beatDeviationSum / validBeatCount;
            // An average deviation of 20 gives 100 - 30 = 70, and with no usable beat the score is
            // a neutral 50.
            beatDim.score = Math.max(0, Math.min(100, 100 - avgDeviation * 1.5f));
        } else {
            beatDim.score = 50;
        }
        beatDim.comment = getBeatComment(beatDim.score);

        Dimension rhythmDim = dimensions.get(2);
        if (totalRhythmPatterns > 0) {
            // The share of correct patterns takes priority; onset timing is used only when no
            // pattern was recorded.
            float rhythmScore = (float) correctRhythmPatterns / totalRhythmPatterns * 100;
            rhythmDim.score = rhythmScore;
        } else {
            // Needs at least four onsets, which give three intervals. The score subtracts three
            // times the coefficient of variation: intervals of 500, 510 and 490 ms have mean 500
            // and standard deviation about 8.2, about 1.6%, giving roughly 95.
            if (onsetTimes.size() > 3) {
                float[] intervals = new float[onsetTimes.size() - 1];
                for (int i = 1; i < onsetTimes.size(); i++) {
                    intervals[i-1] = onsetTimes.get(i) - onsetTimes.get(i-1);
                }
                float mean = 0;
                for (float interval : intervals) {
                    mean += interval;
                }
                mean /= intervals.length;
                float variance = 0;
                for (float interval : intervals) {
                    variance += (interval - mean) * (interval - mean);
                }
                variance /= intervals.length;
                float std = (float) Math.sqrt(variance);
                rhythmDim.score = Math.max(0, Math.min(100, 100 - (std / mean * 100) * 3));
            } else {
                rhythmDim.score = 0;
            }
        }
        rhythmDim.comment = getRhythmComment(rhythmDim.score);

        Dimension volumeDim = dimensions.get(3);
        if (totalSamples > 0) {
            float avgVolume = totalVolume / totalSamples;
            // The score peaks at an average of 0.6 and loses 150 points per unit away from it, so
            // 0.4 gives 70. The average divides by the number of recordPitch calls, not
            // recordVolume calls.
            volumeDim.score = Math.max(0, Math.min(100, 100 - Math.abs(avgVolume - 0.6f) * 150));
        }
        volumeDim.comment = getVolumeComment(volumeDim.score);

        Dimension stabilityDim = dimensions.get(4);
        if (pitchJitters.size() > 0) {
            float avgJitter = 0;
            for (float jitter : pitchJitters) {
                avgJitter += jitter;
            }
            avgJitter /= pitchJitters.size();
            // An average jitter of 10 gives 80, and no jitter samples give a neutral 50.
            stabilityDim.score = Math.max(0, Math.min(100, 100 - avgJitter * 2));
        } else {
            stabilityDim.score = 50;
        }
        stabilityDim.comment = getStabilityComment(stabilityDim.score);

        float total = 0;
        // Averages the first five dimensions and stores the result in the last one: 70, 70, 95, 70
        // and 80 give 77, rated B.
        for (int i = 0; i < dimensions.size() - 1; i++) {
            total += dimensions.get(i).score;
        }
        total /= (dimensions.size() - 1);
        dimensions.get(dimensions.size() - 1).score = total;
        dimensions.get(dimensions.size() - 1).comment = getOverallComment(total);

        report.dimensions = dimensions;
        report.totalScore = total;
        report.rating = calculateRating(total);
        report.sampleCount = totalSamples;
        report.rhythmIssues = rhythmIssues;
        report.detectedBpm = detectedBpm;

        return report;
    }

    private String calculateRating(float score) {
        // Thresholds are checked from the top and are inclusive, so each score gets the highest
        // band it reaches: 90 is A+ and 89.9 is A.
        if (score >= 95) return "S";
        if (score >= 90) return "A+";
        if (score >= 85) return "A";
        if (score >= 80) return "B+";
        if (score >= 75) return "B";
        if (score >= 70) return "C";
        return "D";
    }

    private String getOverallComment(float score) {
        // Unlike the rating, this adds a band at 60 below the 70 step.
        if (score >= 95) return "完美演奏！";
        if (score >= 90) return "非常出色！";
        if (score >= 85) return "表现很好，继续保持！";
        if (score >= 80) return "不错的演奏！";
        if (score >= 75) return "还可以，继续练习！";
        if (score >= 70) return "加油，多练习会更好！";
        if (score >= 60) return "需要更多练习";
        return "建议从基础开始练习";
    }

    private String getPitchComment(float score, float avgError) {
        // Only the three better bands quote the average error in cents.
        if (score >= 90) return String.format("音准极佳 (偏差%.0f音分)", avgError);
        if (score >= 80) return String.format("音准良好 (偏差%.0f音分)", avgError);
        if (score >= 70) return String.format("音准尚可 (偏差%.0f音分)", avgError);
        if (score >= 60) return "需注意音准";
        return "建议练习音准";
    }

    private String getBeatComment(float score) {
        if (score >= 90) return "节拍非常稳定";
        if (score >= 80) return "节拍稳定";
        if (score >= 70) return "节拍基本稳定";
        if (score >= 60) return "节拍略有漂移";
        return "需加强固定拍感";
    }

    private String getRhythmComment(float score) {
        if (score >= 90) return "节奏型准确";
        if (score >= 80) return "节奏感良好";
        if (score >= 70) return "节奏感尚可";
        if (score >= 60) return "部分节奏型需练习";
        return "建议从基础节奏型开始";
    }

    private String getVolumeComment(float score) {
        if (score >= 85) return "力度适中";
        // One text covers both too soft and too loud, since the volume score is symmetric around
        // 0.6.
        if (score >= 70) return "力度略小/略大";
        if (score >= 50) return "力度偏小/偏大";
        return "需注意力度控制";
    }

    private String getStabilityComment(float score) {
        if (score >= 90) return "非常稳定";
        if (score >= 80) return "基本稳定";
        if (score >= 70) return "轻微抖动";
        if (score >= 60) return "部分音不稳定";
        return "音高漂移明显";
    }
}
