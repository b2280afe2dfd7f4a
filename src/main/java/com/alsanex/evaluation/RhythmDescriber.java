/*
 * Turns detected note onsets into rhythm descriptions. describe builds one NoteDescription per
 * onset, and generateReport formats a list of them as a bar-by-bar text report. For each note,
 * describe derives a duration and divides it by the beat length to get beats. It then picks the
 * first LABELS entry whose half-open range holds that value, counts the beat times inside the note
 * and tests whether a bar line falls strictly within it. describe places bar lines from the first
 * beat time, while generateReport groups by bar from time zero using its own bpm.
 */
package com.alsanex.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * 节奏描述器 — 将onset时间序列转为人眼可读的节奏描述
 *
 * 核心思路：
 * 1. 计算每个音符的持续时间
 * 2. 将持续时间除以每拍秒数，得到拍数
 * 3. 按拍数区间映射到常见音符值 (三十二分、十六分、八分、四分、二分、全音符)
 * 4. 检测是否有音符跨小节线
 * 5. 生成文字描述和可视化音符序列
 */
public class RhythmDescriber {

    // 常见音符时值对照表
    // [名称, Unicode音符符号, 持续拍数下限, 持续拍数上限, 简短描述]
    public static final RhythmLabel[] LABELS = {
        new RhythmLabel("三十二分音符",  "\uD834\uDD62",  0f,      0.20f,   "极短音"),
        new RhythmLabel("十六分音符",    "♫",             0.20f,   0.35f,   "快速短音"),
        new RhythmLabel("八分音符",      "♪",             0.35f,   0.70f,   "半拍"),
        new RhythmLabel("四分音符",      "♩",             0.70f,   1.35f,   "一拍"),
        new RhythmLabel("二分音符",      "♩—",            1.35f,   2.70f,   "两拍"),
        new RhythmLabel("全音符",        "\uD834\uDD5D—", 2.70f,   5.00f,   "四拍"),
    };

    /**
     * One row of LABELS: a note matches when minRatio <= beats < maxRatio.
     */
    public static class RhythmLabel {
        public String name;
        public String symbol;
        public float minRatio, maxRatio;
        public String desc;
        public RhythmLabel(String n, String s, float min, float max, String d) {
            name = n; symbol = s; minRatio = min; maxRatio = max; desc = d;
        }
    }

    // ============ 分析结果结构 ============

    public static class NoteDescription {
        public float startTime;          // 起始时间 (s)
        public float duration;           // 持续时间 (s)
        public float beatRatio;          // 持续拍数 (1.0=一拍)
        public String symbol;            // Unicode音符符号
        public String label;             // 音符名称
        public int beatsCovered;         // 覆盖的拍点数
        public boolean crossesBar;       // 是否跨越小节线

        public String toHumanReadable(float bpmSec) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%.1fs 持续%.0fms = %.1f拍", startTime, duration * 1000f, beatRatio));
            if (label != null) {
                sb.append(" ").append(symbol).append(" ").append(label);
            }
            if (beatsCovered > 1) {
                sb.append(String.format("（覆盖%d个拍点）", beatsCovered));
            }
            if (crossesBar) {
                sb.append(" ⛓️ 跨小节");
            }
            return sb.toString();
        }
    }

    /**
     * 主入口：将onset时间序列描述为音符序列
     * @param onsets 音符起始时间数组 (s)
     * @param offsets 对应的音符结束时间数组 (s, 可为null)
     * @param beatTimes 拍点时间数组 (s, 可为null)
     * @param bpmBeatSec 每拍秒数
     * @param beatsPerMeasure 每小节拍数
     * @return 音符描述列表
     */
    public static List<NoteDescription> describe(float[] onsets, float[] offsets, float[] beatTimes,
                                                  float bpmBeatSec, int beatsPerMeasure) {
        List<NoteDescription> result = new ArrayList<>();
        // Null or empty onsets give an empty list; offsets and beatTimes may be null or shorter
        // than onsets.
        if (onsets == null || onsets.length == 0) return result;
        boolean hasBeats = beatTimes != null && beatTimes.length > 0;
        int count = onsets.length;
        // Not positive when bpmBeatSec or beatsPerMeasure is not positive, which turns off the bar
        // check below.
        float measureSec = bpmBeatSec * beatsPerMeasure;

        for (int i = 0; i < count; i++) {
            NoteDescription note = new NoteDescription();
            note.startTime = onsets[i];

            // 1. 计算持续时间
            if (offsets != null && i < offsets.length && offsets[i] > onsets[i]) {
                note.duration = offsets[i] - onsets[i];
            } else if (i + 1 < count) {
                note.duration = onsets[i + 1] - onsets[i];
            } else {
                note.duration = bpmBeatSec * 0.5f; // 最后一个音默认半拍
            }

            // 2. 转换为拍数
            note.beatRatio = note.duration / bpmBeatSec;

            // 3. 匹配音符名称
            note.symbol = ""; note.label = null;
            for (RhythmLabel l : LABELS) {
                if (note.beatRatio >= l.minRatio && note.beatRatio < l.maxRatio) {
                    note.label = l.name;
                    note.symbol = l.symbol;
                    break;
                }
            }
            // Reached only when no range matched: ratios of 5 or more become a long note, and
            // anything else (a negative ratio or NaN) becomes a short ornament.
            if (note.label == null) {
                note.label = note.beatRatio >= 5f ? "长音（≥5拍）" : "短装饰音";
                note.symbol = note.beatRatio >= 5f ? "\uD834\uDD5D—" : "\uD834\uDD62";
            }

            // 4. 计算音符时长内落下的拍点数
            note.beatsCovered = 0;
            if (hasBeats) {
                for (int b = 0; b < beatTimes.length; b++) {
                    // Half-open window: a beat exactly at the onset counts, but one exactly at the
                    // note's end does not.
                    if (beatTimes[b] >= onsets[i] && beatTimes[b] < onsets[i] + note.duration) {
                        note.beatsCovered++;
                    }
                }
                // Notes longer than 0.3 beats that fall between beat times still report one
                // covered beat.
                if (note.beatsCovered == 0 && note.beatRatio > 0.3f) {
                    note.beatsCovered = 1;
                }
            } else {
                if (note.beatRatio > 0.3f) note.beatsCovered = 1;
            }

            // 5. 检查是否跨小节线（小节线从第一个拍点起按小节长度排列）
            if (hasBeats && measureSec > 0) {
                // The bar index starts at 1, so the line at beatTimes[0] never counts, and the
                // floor skips lines already behind the onset.
                int firstBar = Math.max(1, (int) Math.floor((onsets[i] - beatTimes[0]) / measureSec));
                for (int bar = firstBar; bar * measureSec + beatTimes[0] < onsets[i] + note.duration; bar++) {
                    float barStart = bar * measureSec + beatTimes[0];
                    // Strict on both ends: a note starting or ending exactly on a bar line does
                    // not cross it. With the first beat at 0, a 2 s measure, onset 1.5 and
                    // duration 1, firstBar is 1 and barStart 2.0 lies inside 1.5 to 2.5, so the
                    // note crosses.
                    if (barStart > onsets[i] && barStart < onsets[i] + note.duration) {
                        note.crossesBar = true;
                        break;
                    }
                }
            }

            result.add(note);
        }

        return result;
    }

    /**
     * 生成完整的节奏报告文字
     */
    public static String generateReport(List<NoteDescription> notes, float bpm, int beats) {
        if (notes == null || notes.isEmpty()) return "未检测到音符";

        StringBuilder sb = new StringBuilder();
        // With bpm 120 and 4 beats, a beat is 0.5 s and a bar 2 s, so a note at 4.3 s has bar
        // index 2 and prints as bar 3.
        float beatSec = 60f / bpm;
        float measureSec = beats * beatSec;

        sb.append(String.format("BPM=%.0f  %d/%d拍  每拍=%.0fms  每小节=%.0fms\n\n",
                bpm, beats, beats, beatSec * 1000, measureSec * 1000));

        int prevBar = -1;
        for (NoteDescription n : notes) {
            // A bar header is written only when the index changes, so with unsorted notes the same
            // bar can appear more than once.
            int bar = (int) (n.startTime / measureSec);
            if (bar != prevBar) {
                if (prevBar >= 0) sb.append("\n");
                sb.append(String.format("第%d小节 | ", bar + 1));
                prevBar = bar;
            }
            sb.append(n.symbol).append(" ");
        }

        sb.append("\n\n━━━ 逐音详情 ━━━\n");
        prevBar = -1;
        for (int i = 0; i < notes.size(); i++) {
            NoteDescription n = notes.get(i);
            int bar = (int) (n.startTime / measureSec);
            if (bar != prevBar) {
                sb.append(String.format("\n第%d小节:\n", bar + 1));
                prevBar = bar;
            }
            sb.append(String.format("  音%d: %s\n", i + 1, n.toHumanReadable(beatSec)));
        }

        sb.append("\n━━━ 统计 ━━━\n");
        sb.append(String.format("总音符数: %d\n", notes.size()));
        // The bar count comes from the last note's start, so it equals the highest bar only when
        // the notes are in time order.
        sb.append(String.format("小节数: %d\n", (int) (notes.get(notes.size() - 1).startTime / measureSec) + 1));

        return sb.toString();
    }
}
