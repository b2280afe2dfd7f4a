/*
 * Runs one pass of checks over a parsed Score and gathers the findings in a Result. Issues clear
 * passed, while warnings are informational and leave it alone. Durations are summed per voice
 * within each measure of each staff and compared with the full-bar length within a tolerance. The
 * note and rest counts tallied in that loop then feed the minimum-size and rest-ratio checks, so
 * that loop has to run first. Large pitch leaps are counted per staff and per voice, across
 * barlines.
 */
package com.alsanex.v2.model;

import com.alsanex.v2.engine.MeterMath;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 谱面乐理校验。
 *
 *   - 小节时值校验（按谱表、按声部分别累计，与整小节时值比较）
 *   - 音符/小节总数下限（过低视为残缺谱，不适合作为评分标准）
 *   - 旋律跳变异常（同谱表同声部相邻音高差超过 19 半音的次数）
 *   - 大谱表/休止占比提示
 *
 * 校验结果 Result.issues 供 UI 提示用户。
 */
public class ScoreValidator {

    public static class Result {
        public boolean passed = true;
        public List<String> issues   = new ArrayList<>();
        // 信息类提示（≠ issues，不影响 passed）
        public List<String> warnings = new ArrayList<>();
        public int noteCount = 0;   // 非休止符数量
        public int restCount = 0;   // 休止符数量
        /**
         * Lists at most the first three issues and then the total, so five issues print three
         * joined by "; " and then " 等 5 处".
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            if (passed) {
                sb.append("✅ 谱面校验通过 (").append(noteCount).append(" 个音符)");
            } else {
                sb.append("⚠️ 谱面存在问题: ");
                for (int i = 0; i < Math.min(3, issues.size()); i++) {
                    if (i > 0) sb.append("; ");
                    sb.append(issues.get(i));
                }
                if (issues.size() > 3) sb.append(" 等 ").append(issues.size()).append(" 处");
            }
            return sb.toString();
        }
    }

    /** 校验解析后的乐谱，返回校验结果（空谱 passed=false） */
    public static Result validate(Score score) {
        Result r = new Result();
        // A null score returns at once with one issue and no counts.
        if (score == null) {
            r.passed = false;
            r.issues.add("乐谱为空");
            return r;
        }

        // 整小节时值：分母为 4 时即分子，否则按 MeterMath 换算成四分音符数
        int per = score.beatsPerMeasure > 0 ? score.beatsPerMeasure : 4;
        float perBar = score.beatUnit == 4
                ? per : MeterMath.quarterPerBar(score.beatsPerMeasure, score.beatUnit);
        // The negated comparison also catches NaN.
        if (!(perBar > 0)) perBar = per;
        double perBarD = perBar;
        // Whole-number bar lengths print without decimals (3.0 as "3"), and others print with two
        // decimals (2.25 as "2.25").
        String per16 = (Math.abs(perBarD - Math.rint(perBarD)) < 1e-6)
                ? String.valueOf((int) Math.rint(perBarD)) : String.format(Locale.US, "%.2f", perBar);
        // For a 4-quarter bar the tolerance is 0.25: a total of 3.8 passes and 3.7 fails.
        float tolerance = perBar * 0.05f + 0.05f;

        for (Score.Staff staff : score.staves) {
            for (Score.Measure measure : staff.measures) {
                // 逐声部累计时值
                LinkedHashMap<Integer, Float> voiceBeats =
                        new LinkedHashMap<>();

                // Rests add their beatDuration too, since they fill the bar.
                for (Score.Note note : measure.notes) {
                    if (note.rest) {
                        r.restCount++;
                    } else {
                        r.noteCount++;
                    }
                    // A voice of zero or below is merged into voice 1.
                    int v = note.voice > 0 ? note.voice : 1;
                    Float cur = voiceBeats.get(v);
                    voiceBeats.put(v, (cur == null ? 0 : cur) + note.beatDuration);
                }

                // Reached only when the measure has no notes or rests at all.
                if (voiceBeats.isEmpty()) {
                    if (score.needsVoiceSerialization()) {
                        // 大谱表/多声部时空小节不校验
                        continue;
                    }
                    voiceBeats.put(1, 0f);          // 单声部空小节按 0 拍校验
                }
                // The voice number is shown in an issue only when this measure has more than one
                // voice.
                boolean multiVoice = voiceBeats.size() > 1;

                for (Map.Entry<Integer, Float> e : voiceBeats.entrySet()) {
                    float vb = e.getValue();
                    if (Math.abs(vb - perBar) > tolerance) {
                        r.passed = false;
                        r.issues.add("第" + measure.number + "小节时值不匹配: 实际 "
                                + String.format(Locale.US, "%.2f", vb)
                                + " 拍, 应为 " + per16
                                + " 拍（可能是错谱或丢音）"
                                + (multiVoice ? "（声部 " + e.getKey() + "）" : ""));
                    }
                }
            }
        }

        // Both size limits fail the score: fewer than 20 non-rest notes, or fewer than 6 measures
        // summed across staves, where 3 bars on 2 staves already make 6.
        if (r.noteCount < 20) {
            r.passed = false;
            r.issues.add("音符过少 (" + r.noteCount + " 个 < 20)，疑似残缺谱（只识别出开头），不适合作为评分标准");
        }
        int totalBars = 0;
        for (Score.Staff st : score.staves) totalBars += st.measures.size();
        if (totalBars < 6) {
            r.passed = false;
            r.issues.add("小节过少 (" + totalBars + " 个 < 6)，疑似残缺谱，不适合作为评分标准");
        }

        // 旋律跳变检测：同谱表同声部相邻音 MIDI 差 > 19 半音计为一次异常跳变
        final int MAX_LEAP = 19;
        int leapCount = 0;
        for (Score.Staff staff : score.staves) {
            // The previous pitch resets per staff but not per measure, so a leap across a barline
            // is counted.
            LinkedHashMap<Integer, Integer> prevMidi = new LinkedHashMap<>();
            for (Score.Measure measure : staff.measures) {
                for (Score.Note note : measure.notes) {
                    // Rests and non-positive midi values are skipped without updating the previous
                    // pitch, so they do not break a leap.
                    if (note.rest || note.midi <= 0) continue;
                    int v = note.voice > 0 ? note.voice : 1;
                    Integer prev = prevMidi.get(v);
                    // 60 to 80 (20 semitones) counts as a leap; 60 to 79 does not.
                    if (prev != null && prev > 0 && Math.abs(note.midi - prev) > MAX_LEAP) {
                        leapCount++;
                    }
                    prevMidi.put(v, note.midi);
                }
            }
        }
        // Four leaps are tolerated; five or more fail the score.
        if (leapCount >= 5) {
            r.passed = false;
            r.issues.add("旋律跳变异常 (" + leapCount + " 处超过八度跳进)，疑似音高识别错误");
        }

        // ── 大谱表 / 休止占比提示 ────────────────────────────
        if (score.staffCount >= 2) {
            r.warnings.add("该谱为大谱表（" + score.staffCount
                    + " 个谱表），小节时值已按**每个谱表各自**校验");
        }
        // The guard avoids dividing by zero; 12 rests and 10 notes give about 0.545, which adds
        // the warning.
        if (r.noteCount + r.restCount > 0) {
            float restRatio = (float) r.restCount / (r.noteCount + r.restCount);
            if (restRatio > 0.5f) {
                r.warnings.add("休止符占比过高，请确认谱面是否完整");
            }
        }

        return r;
    }
}
