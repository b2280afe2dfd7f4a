/*
 * Builds lists of ComparisonEngine reference notes from three sources: a midi int array, a JSON
 * notes array, and a parsed Score. Each source goes through the Ref holder and mk, so every note
 * gets the same staff and voice defaults. All paths place notes on one continuous beat axis
 * through absBeatQ, which takes a bar, an offset within the bar and a bar length in quarters. The
 * overloads given only a beat count clamp it with normalizePer, while the overloads given a beat
 * unit as well use MeterMath.quarterPerBar. Multi-measure rests push later notes forward: in JSON
 * through a running openRest credit, in a Score through Score.timelineBarOf.
 */
package com.alsanex.v2.model;

import com.alsanex.ClefTable;
import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.MeterMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 demo 数组、notes JSON 以及解析后的 {@link Score} 构造同一套「参考音符」，供 {@link com.alsanex.v2.engine.ComparisonEngine} 使用。
 *
 * startBeat 为连续拍格：(bar - 1) × 每小节拍数 + 小节内偏移；超出一小节的偏移进位到后续小节。
 */
public final class ScoreRefBuilder {

    private ScoreRefBuilder() {}

    /** 按每小节拍数（归一化后）计算绝对拍位置 */
    public static float absBeat(int bar, float beat, int beatsPerMeasure) {
        return absBeatQ(bar, beat, normalizePer(beatsPerMeasure));
    }

    /** 按拍号（分子/分母）换算成每小节四分音符数后计算绝对拍位置 */
    public static float absBeat(int bar, float beat, int beatsPerMeasure, int beatUnit) {
        return absBeatQ(bar, beat, MeterMath.quarterPerBar(beatsPerMeasure, beatUnit));
    }

    /** bar 为 1 基；beat 为小节内偏移（负值按 0），超过一小节的部分进位。 */
    private static float absBeatQ(int bar, float beat, float qpb) {
        // A bar below 1 clamps to 1 and a negative offset to 0, and whole bars of overflow carry
        // forward. With qpb 3, bar 2 and beat 7.5: ov = 2, b = 4, p = 1.5, giving 3 × 3 + 1.5 =
        // 10.5.
        int b = Math.max(1, bar);
        float p = beat > 0f ? beat : 0f;
        int ov = (int) Math.floor(p / qpb);
        if (ov > 0) { b += ov; p -= ov * qpb; }
        return (b - 1) * qpb + p;
    }

    public static int axisBar(int bar, int barPos) {
        // A bar below 1 clamps to 1 and a negative barPos counts as 0, so axisBar(0, 2) is 3.
        int b = Math.max(1, bar);
        return b + Math.max(0, barPos);
    }

    /** 内置 demo：每个音一拍，按每小节拍数依次排列。 */
    public static List<ComparisonEngine.ReferenceNote> fromDemo(int[] midi, int beatsPerMeasure) {
        List<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        if (midi == null) return out;
        int per = normalizePer(beatsPerMeasure);
        for (int i = 0; i < midi.length; i++) {
            // Each midi value takes one beat in turn; with per 3, i = 4 gives bar 2 and offset 1,
            // so startBeat is 3 + 1 = 4 and the beat is 2.
            int bar = i / per + 1, bf = i % per;
            out.add(mk(new Ref(midi[i], absBeat(bar, bf, per), 1f, bar, bf + 1, (float) bf, 0)));
        }
        return out;
    }

    public static List<ComparisonEngine.ReferenceNote> fromNotesJson(String json,
            int beatsPerMeasure) throws JSONException {
        return fromNotesJsonQ(json, normalizePer(beatsPerMeasure));
    }

    public static List<ComparisonEngine.ReferenceNote> fromNotesJson(String json,
            int beatsPerMeasure, int beatUnit) throws JSONException {
        return fromNotesJsonQ(json, MeterMath.quarterPerBar(beatsPerMeasure, beatUnit));
    }

    private static List<ComparisonEngine.ReferenceNote> fromNotesJsonQ(String json,
            float qpb) throws JSONException {
        List<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        // Null or blank input gives an empty list; malformed JSON, or an element that is not an
        // object, throws JSONException.
        if (json == null || json.trim().isEmpty()) return out;
        JSONArray arr = new JSONArray(json);
        int openRest = 0;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            int multiRest = o.optInt("multiRest", 0);
            // The credit is added before rests are skipped, so a rest measure still shifts every
            // later entry but none before it. A multiRest of 4 with no credit adds 3, so a later
            // note at bar 5 is placed on timeline bar 8.
            if (o.optBoolean("measure", false) && multiRest > 1) {
                boolean explicit = o.has("multiRestCredit");
                // An explicit credit replaces multiRest - 1, and a negative credit clamps to 0.
                int creditBars = Math.max(0, explicit ? o.optInt("multiRestCredit", multiRest - 1)
                        : multiRest - 1);
                openRest += creditBars;
            }
            if (o.optBoolean("rest", false)) continue;
            int midi = o.optInt("midi", 60);
            int bar = Math.max(1, o.optInt("bar", 1));
            // When barPos is present it sets the timeline bar (at least 1), while bar stays as the
            // label stored on the note.
            int barPos = o.has("barPos") ? Math.max(1, o.optInt("barPos", bar)) : bar;
            // 小节内偏移：优先 bf，否则 beat - 1
            float bf = o.has("bf") ? (float) o.optDouble("bf", 0)
                    : Math.max(0, o.optInt("beat", 1) - 1);
            float sb = absBeatQ(barPos + openRest, bf, qpb);  // 之前多小节休止额外占用的小节计入时间轴
            float beats = symbolToBeats(o.optString("duration", "q"));
            // The 1-based beat is derived from the offset, so a bf of 1.5 gives beat 2.
            int beat = (int) Math.floor(bf) + 1;
            Ref r = new Ref(midi, sb, beats, bar, Math.max(1, beat), bf,
                    o.optInt("alter", 0));
            r.staff = Math.max(1, o.optInt("staff", 1));  // 1 基
            r.voice = Math.max(1, o.optInt("voice", 1));
            ClefTable.Clef clef = RefNotesBuilder.clefOfJson(o, "ScoreRefBuilder.fromNotesJson[" + i + "]");
            // An unknown or missing clef leaves clefSpec null; the integer clef is still filled
            // from the legacy index.
            r.clefSpec = clef == null || !clef.isKnown() ? null : clef.spec();
            r.clef = RefNotesBuilder.legacyIndexOfForEngine(clef, "ScoreRefBuilder.fromNotesJson[" + i + "]");
            out.add(mk(r));
        }
        return out;
    }

    /**
     * 由解析后的乐谱构造参考音符；大谱表或多声部时按 startBeat、bar、beatPos、staff、voice 排序。
     */
    public static List<ComparisonEngine.ReferenceNote> fromScore(Score score) {
        List<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        if (score == null) return out;
        float qpb = MeterMath.quarterPerBar(score.beatsPerMeasure, score.beatUnit);
        List<Ref> refs = new ArrayList<>();
        for (Score.Staff staff : score.staves) {
            List<Score.Measure> measures = staff.measures;
            for (int mi = 0; mi < measures.size(); mi++) {
                Score.Measure measure = measures.get(mi);
                // The label and the timeline position are computed apart, so after a multi-measure
                // rest the bar shown can differ from where the note sits on the axis.
                int bar = Score.labelOf(measure, mi);
                int pos = Score.timelineBarOf(measures, mi);
                for (Score.Note n : measure.notes) {
                    if (n.rest) continue;
                    // Note.startBeat is 1-based, so 2.5 becomes offset 1.5, which is kept as
                    // beatPos and gives beat 2.
                    float startBFrac = Math.max(0, n.startBeat - 1);
                    // A beatDuration of zero or below falls back to the duration symbol in type.
                    float durBeat = n.beatDuration > 0 ? n.beatDuration : symbolToBeats(n.type);
                    Ref r = new Ref(n.midi, absBeatQ(pos, startBFrac, qpb), durBeat,
                            bar, (int) Math.floor(startBFrac) + 1, startBFrac, n.alter);
                    // Without a layoutStaff the note's staff + 1 is used, so a note with staff 0
                    // lands on staff 1.
                    int layoutStaff = n.layoutStaff > 0 ? n.layoutStaff : (n.staff + 1);
                    r.staff = layoutStaff;  // 保留 1 基用
                    r.voice = n.voice > 0 ? n.voice : 1;
                    r.clef = staff.clef;
                    // This path sets only the integer clef from the staff, never a clefSpec.
                    r.clefSpec = null;
                    if (r.clef >= 0 && r.clef <= 3)
                        RefNotesBuilder.noteEngineClefLoss("ScoreRefBuilder.fromScore", r.clef);
                    refs.add(r);
                }
            }
        }
        // Sorting runs only for grand-staff or multi-voice scores, by startBeat, then label bar,
        // beatPos, staff and voice. Collections.sort is stable, so full ties keep
        // staff-then-measure order; otherwise the output follows staff-then-measure order, with
        // each staff laid out in full before the next.
        if (score.needsVoiceSerialization()) {
            Collections.sort(refs, new Comparator<Ref>() {
                @Override public int compare(Ref a, Ref b) {
                    if (a.startBeat != b.startBeat) return a.startBeat < b.startBeat ? -1 : 1;
                    if (a.bar != b.bar) return a.bar - b.bar;
                    if (a.beatPos != b.beatPos) return a.beatPos < b.beatPos ? -1 : 1;
                    if (a.staff != b.staff) return a.staff - b.staff;
                    return a.voice - b.voice;
                }
            });
        }
        for (Ref r : refs) out.add(mk(r));
        return out;
    }

    private static ComparisonEngine.ReferenceNote mk(Ref r) {
        // clefSpec is not carried onto the reference note; only the integer clef is.
        ComparisonEngine.ReferenceNote rn = new ComparisonEngine.ReferenceNote(
                r.midi, r.startBeat, r.duration, r.bar, r.beat, r.alter);
        rn.beatPos = r.beatPos;
        rn.staff = r.staff > 0 ? r.staff : 1;   // 默认 1
        rn.voice = r.voice > 0 ? r.voice : 1;
        rn.clef = r.clef;
        return rn;
    }

    public static int normalizePer(int beats) {
        // A count outside 2 to 16 becomes 4, including 0 and 1.
        return beats < 2 || beats > 16 ? 4 : beats;
    }

    /**
     * 时值符号首字母 → 拍数（quarter = 一拍）；含 "." 视为附点（×1.5）。
     */
    public static float symbolToBeats(String durationSymbol) {
        // Only the first character and the presence of any '.' matter: "h." gives 3, "h.." also
        // gives 3, "e" gives 0.5, and an unknown letter gives 1.
        if (durationSymbol == null || durationSymbol.isEmpty()) return 1f;
        float b;
        switch (durationSymbol.charAt(0)) {
            case 'w': b = 4f;  break;   // whole
            case 'h': b = 2f;  break;   // half
            case 'q': b = 1f;  break;   // quarter
            case 'e': b = 0.5f; break;  // eighth
            case 's': b = .25f; break;  // sixteenth
            default:  b = 1f;
        }
        return b * (durationSymbol.contains(".") ? 1.5f : 1f);  // dotted
    }

    /**
     * startBeat is on the continuous axis, beat is the 1-based beat in the bar, and beatPos is the
     * 0-based offset within the bar.
     */
    public static final class Ref {
        public int staff = 1;   // 1 基
        public int voice = 1;
        public int midi; public float startBeat, duration; public int bar, beat, alter;
        /** 小节内拍偏移 */
        public float beatPos;
        public int clef = 0;
        public String clefSpec = null;
        public Ref(int m, float sb, float d, int b, int be, float bp, int a) {
            midi = m; startBeat = sb; duration = d; bar = b; beat = be; beatPos = bp; alter = a;
        }
    }
}
