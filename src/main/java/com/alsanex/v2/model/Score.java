/*
 * Holds a parsed score as plain mutable data: meter, key, tempo, a list of staves each holding
 * measures of notes, plus staff groups and diagnostic lists that other code fills. Static helpers
 * turn a 0-based measure index into a position, a label or a timeline bar. timelineBarOf adds the
 * extra bars taken by earlier multi-measure rests, which it gets from extraBarsOf. The counting
 * methods and toReferenceNotes walk the data in staff, then measure, then note order. isGrandStaff
 * and isMultiVoice read staffCount and voiceCount as stored and do not recompute them from the
 * staves, so whoever fills the score must keep those counts in step.
 */
package com.alsanex.v2.model;


import com.alsanex.v2.engine.ComparisonEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析后的乐谱：拍号、调号、谱表/小节/音符，以及布局与质量诊断信息。
 *
 *  小节号
 *    displayNumber &gt; 0 时优先作为小节标签，其次 number，最后按位置（下标 + 1）。
 *    多小节休止额外占用的小节计入时间轴小节号（见 timelineBarOf）。
 *
 *  声部 / 谱表
 *    voice：音符所属声部；layoutStaff：布局用谱表编号（1 基）。
 *    needsVoiceSerialization：大谱表或多声部时为 true。
 */
public class Score {

    /**
     * Title and composer default to empty strings rather than null.
     */
    public String title    = "";
    public String composer = "";
    /** 拍号分子（如 3/4 → 3）；与 beatUnit 共同决定整小节时值 */
    public int beatsPerMeasure = 4;
    /** 拍号分母（如 3/4 → 4，6/8 → 8） */
    public int beatUnit        = 4;
    public int fifths      = 0;
    public String mode     = "major";
    /** 主 BPM */
    public int bpm         = 60;
    public List<Staff> staves = new ArrayList<>();

    /** Part 数 */
    public int partCount  = 1;
    /** 展平后的谱表数（大谱≥2） */
    public int staffCount = 1;
    /** 声部个数；≥2 表示多声部 */
    public int voiceCount = 1;

    /** 同一谱表内含两个及以上不同声部 */
    public boolean multiVoiceSameStaff = false;

    /** 谱表分组（如大括号 brace） */
    public List<StaffGroup> groups = new ArrayList<>();

    /** true：布局为推断所得 */
    public boolean layoutInferred = false;

    /** 小节号诊断记录 */
    public java.util.List<String> measureNumberTrace = new java.util.ArrayList<>();

    /** 休止段诊断记录 */
    public java.util.List<String> restRuns = new java.util.ArrayList<>();

    public java.util.List<String> warnings = new ArrayList<>(); // 质量异常
    public java.util.List<Integer> suspectMeasures = new ArrayList<>(); // 存在问题的小节号
    /** 0~1 置信度 */
    public float qualityConfidence = -1f; //（-1未评估）

    /** 小节号来源统计：声明 vs 计数兜底 */
    public String numberSourceSummary() {
        // Every measure on every staff is counted, so a grand staff counts each bar once per
        // staff; with 2 staves of 10 measures and 8 declared numbers in all, the result is "声明 8 /
        // 计数兜底 12".
        int xml = 0, ord = 0;
        for (Staff st : staves) {
            for (Measure m : st.measures) {
                if (m.numberFromDeclaration) xml++;
                else ord++;
            }
        }
        return "声明 " + xml + " / 计数兜底 " + ord;
    }

    /** 多小节休止额外占用的小节数（不含该小节本身） */
    public static int extraBarsOf(Measure m) {
        if (m == null) return 0;
        // An explicit credit wins over the count, and a negative credit clamps to 0; otherwise a
        // rest over 4 bars gives 4 - 1 = 3, and a count of 0 or 1 gives 0.
        if (m.multiRestCreditBars != Integer.MIN_VALUE) return Math.max(0, m.multiRestCreditBars);
        return m.multiRestCount > 1 ? m.multiRestCount - 1 : 0;
    }

    /** 小节标签：displayNumber 优先，其次 number，最后按位置 */
    public static int labelOf(Measure m, int index) {
        // A number of zero or below counts as absent, so a null measure, or one with neither
        // number set, at index 4 is labelled 5.
        if (m != null && m.displayNumber > 0) return m.displayNumber;
        if (m != null && m.number > 0) return m.number;
        return positionOf(index);
    }

    /**
     * The measure is ignored, so the layout bar is the position, whatever the declared numbers
     * are.
     */
    public static int layoutBarOf(Measure m, int index) {
        return positionOf(index);
    }

    /** 0 基下标 → 1 基位置 */
    public static int positionOf(int index) {
        return index + 1;
    }

    /** 时间轴小节号：位置加上之前各小节多小节休止的额外小节数 */
    public static int timelineBarOf(List<Measure> measures, int index) {
        // A null list gives 1 whatever the index is.
        if (measures == null) return 1;
        int bar = positionOf(index);
        // Only measures before the index are credited, and the bound on size lets an index past
        // the end still return its position. If measures[0] has multiRestCount 4, then
        // timelineBarOf(list, 1) = 2 + 3 = 5.
        for (int i = 0; i < index && i < measures.size(); i++) {
            bar += extraBarsOf(measures.get(i));
        }
        return bar;
    }

    /**
     * Both checks use the stored counts, so a score built without setting staffCount reports 1
     * staff even when it has several staves.
     */
    public boolean isGrandStaff() { return staffCount >= 2; }
    public boolean isMultiVoice() { return voiceCount >= 2; }

    public static class Note {
        public String type;
        public int   duration;

        /** 1+ = 布局用谱表编号 */
        public int    layoutStaff = 1;
        public int    globalIndex = 0;

        /** 小节内起拍，1 基 */
        public float startBeat     = 1f;
        /** 记谱时值（拍） */
        public float beatDuration  = 1f;

        public boolean rest     = false;
        public boolean restMeasure = false;
        public int    dots;
        public int    alter;

        public int    midi;
        public String step;
        public int    octave;
        public boolean tieStart = false;
        public boolean tieStop  = false;

        public int    staff;
        public int    voice;
    }

    public static class Measure {
        public int number;
        public java.util.List<Note> notes = new java.util.ArrayList<>();
        public String numberDeclared = "";
        /**
         * numberSourceSummary counts a true value as declared and a false value as the fallback.
         */
        public boolean numberFromDeclaration = false;
        public boolean numberDeclaredIsVariant = false;
        public boolean implicit = false;

        public int  index         = 0;
        public int  displayNumber = 0;
        public String numberSource = "";
        /** 多小节休止覆盖的小节数 */
        public int multiRestCount = 0;
        public String multiRestSource = "";
        /** 显式给出的额外小节数；未给出时为 Integer.MIN_VALUE */
        public int multiRestCreditBars = Integer.MIN_VALUE;
        public int multiRestExpectedNextNumber = Integer.MIN_VALUE;
        public int multiRestObservedNextNumber = Integer.MIN_VALUE;
        public boolean multiRestNumberConflict = false;
    }

    public static class Staff {
        public int staffNumber = 1;
        /** 所属 Part（0 基） */
        public int partIndex = 0;
        public String partId = "";
        public String partName = "";
        public int declaredStaff = 1;
        /** 是否声明了谱号 */
        public boolean clefDeclared = false;
        /**
         * ScoreRefBuilder.fromScore copies this value unchanged onto each reference note, and
         * values 0 to 3 there also trigger RefNotesBuilder.noteEngineClefLoss.
         */
        public int clef;
        public java.util.List<Measure> measures = new java.util.ArrayList<>();
    }

    public static class StaffGroup {
        public int fromStaff, toStaff;
        public String symbol = "brace";
        public String name = "";
        /**
         * The default group spans staff 1 only.
         */
        public StaffGroup() { fromStaff = 1; toStaff = 1; }
        public StaffGroup(int from, int to, String sym) {
            fromStaff = from; toStaff = to;
            // A null symbol falls back to "brace", the same value as the field default.
            symbol = sym == null ? "brace" : sym;
        }
    }

    /** 各谱表中最多的小节数 */
    public int measureCount() {
        int m = 0;
        // Takes the largest staff, not the sum: staves with 12 and 10 measures give 12.
        for (Staff s : staves) if (s.measures.size() > m) m = s.measures.size();
        return m;
    }

    /** 指定谱表编号上的音符数（含休止） */
    public int noteCountOnStaff(int layoutStaff) {
        // The lookup is by staffNumber, not list position; a missing staff gives 0, and if numbers
        // repeat the first match wins.
        Staff s = staffByNumber(layoutStaff);
        if (s == null) return 0;
        int n = 0;
        for (Measure m : s.measures) {
            // Rests are counted too, so the loop equals summing m.notes.size().
            for (Note nn : m.notes) n++;
        }
        return n;
    }

    public Staff staffByNumber(int staffNumber) {
        for (Staff s : staves) {
            if (s != null && s.staffNumber == staffNumber) return s;
        }
        return null;
    }

    /**
     * 展开为参考音符（跳过休止）；staff / voice 缺省为 1。
     */
    public java.util.List<ComparisonEngine.ReferenceNote> toReferenceNotes() {
        java.util.List<ComparisonEngine.ReferenceNote> out = new java.util.ArrayList<>();
        for (Staff s : staves) {
            for (Measure m : s.measures) {
                for (Note n : m.notes) {
                    // Rests give no reference note, so the output can be shorter than
                    // totalNoteCount.
                    if (n.rest) continue;
                    // The bar is the raw m.number, not labelOf, and startBeat is passed as stored,
                    // as a 1-based beat within the measure, without the bar offset that
                    // ScoreRefBuilder.fromScore adds; the beat is Math.round(startBeat), so 2.5
                    // becomes 3.
                    ComparisonEngine.ReferenceNote rn =
                            new ComparisonEngine.ReferenceNote(n.midi, n.startBeat,
                                    n.beatDuration, m.number, Math.round(n.startBeat),
                                    n.alter);
                    // A layoutStaff or voice of zero or below becomes 1.
                    rn.staff = n.layoutStaff > 0 ? n.layoutStaff : 1;
                    rn.voice = n.voice > 0 ? n.voice : 1;
                    out.add(rn);
                }
            }
        }
        return out;
    }

    /** 全谱（所有谱表合计）音符数，诊断用 */
    public int totalNoteCount() {
        int t = 0;
        for (Staff s : staves)
            for (Measure m : s.measures)
                t += m.notes.size();
        return t;
    }

    /** 多小节休止覆盖的小节总数 */
    public int multiRestTotal() {
        int t = 0;
        for (Staff s : staves)
            for (Measure m : s.measures)
                t += Math.max(0, m.multiRestCount);
        return t;
    }

    /** 日志/叙述。 */
    public String multiRestSummary() {
        int measures = 0, bars = 0;
        for (Staff s : staves)
            for (Measure m : s.measures)
                if (m.multiRestCount > 0) {
                    measures++;
                    bars += m.multiRestCount;
                }
        // Returns an empty string, not null, when no measure has a multi-measure rest.
        if (measures == 0) return "";
        return measures + " 处多小节休止，共覆盖 " + bars + " 小节";
    }

    /** true：大谱表或多声部，需按 voice/staff 序列化 */
    public boolean needsVoiceSerialization() {
        return isGrandStaff() || isMultiVoice();
    }
}
