/*
 * Turns raw MusicXML or MXL bytes into a Prepared import result. prepare unzips the bytes when
 * they look like a ZIP, decodes UTF-8 and runs MusicXmlCore.parseFull. It then copies the staff,
 * clef and measure-number facts, counts the sounding notes and runs ScoreValidator. Last, it
 * serializes notes, measures, multi-measure rests and a clef report into JSON strings and derives
 * a fingerprint from the final note JSON. The JSON builders and toReferenceNotes also work on a
 * bare Score, and multi-voice scores are reordered by timeline bar, position in the bar, staff and
 * voice. prepare keeps no shared state; every result lives in the returned Prepared.
 */
package com.alsanex.music;

import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.MeterMath;
import com.alsanex.v2.model.Score;
import com.alsanex.v2.model.ScoreValidator;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pure MusicXML import pipeline core; no Android UI or storage type appears here. */
public final class MusicXmlImportCore {

    /**
     * Only static members are used, so instances are never created.
     */
    private MusicXmlImportCore() {}

    /** 有效音符数的下限（低于此视为损坏/不完整文件，prepare 报错）。 */
    public static final int MIN_NOTES = 4;

    /** 解析 + 校验后的结果（不涉及任何 Android 类型）。 */
    public static final class Prepared {
        /**
         * Becomes true only on the last step of prepare. Every early return leaves it false with
         * error set. Validation issues do not clear it, because they are reported through
         * validationPassed instead.
         */
        public boolean ok;
        /**
         * Assigned as soon as parsing succeeds, so it stays filled even when the later note-count
         * checks reject the file.
         */
        public Score score;
        public String error = "";
        /** 标题：优先用解析结果，空则回退文件名。 */
        public String title = "";
        public String composer = "";
        /**
         * prepare falls back to 80 when the parsed score carries a bpm of zero or less.
         */
        public int bpm = 80;
        public int fifths = 0;
        /** "major" / "minor". */
        public String mode = "major";
        public int beatsPerMeasure = 4;
        public int beatUnit = 4;
        /** divisions per quarter note from the source. */
        public int divisions = 1;
        public int noteCount = 0;
        public int measureCount = 0;
        public int restCount = 0;
        /** JSON list of sounding notes plus whole-measure rest placeholders. */
        public String notesJson = "[]";
        /**
         * Result of fingerprintOf over the trimmed title, beatsPerMeasure and notesJson.
         */
        public String fingerprint = "";
        /** "xml" / "mxl", diagnostic only. */
        public String sourceKind = "";
        /** source XML entry name inside MXL, diagnostic only. */
        public String xmlEntryName = "";
        /**
         * False when at least one validator issue survives the cross-measure tie filter in
         * prepare.
         */
        public boolean validationPassed = true;
        public List<String> issues = new ArrayList<>();
        public List<String> warnings = new ArrayList<>();
        /** staff count: 1 single line / 2 grand staff. */
        public int staffCount = 1;
        /** maximum voices observed across measures. */
        public int voiceCount = 1;
        /** true when it should be treated as grand staff. */
        public boolean grandStaff = false;
        /** 传给 MusicXmlCore.parseFull 的乐器ID。 */
        public String clefInstrumentId = "";
        /** notes on upper/lower staff (index 0 is upper). */
        public List<Integer> notesPerStaff = new ArrayList<>();
        /** staff assignment was inferred from voice ranges rather than staff tags. */
        public boolean layoutInferred = false;
        /**
         * Built by staffSummaryOf after the clef and per-staff counts are copied. It stays empty
         * for a single staff with no clef repairs or notices.
         */
        public String staffSummary = "";
        // ---- clef phase ----
        /** <staff> number -> compatibility clefSpec, parser/repair baseline. */
        public Map<Integer, String> clefSpecsByStaff = new LinkedHashMap<>();
        /** <staff> number -> clefSpec that playback/comparison must actually use. */
        public Map<Integer, String> clefFinalSpecsByStaff = new LinkedHashMap<>();
        public List<String> clefTrace  = new ArrayList<>();
        public int clefRepairCount = 0;
        public boolean clefChecked     = false;
        public String clefSummary      = "";
        /** user-facing clef risks/change explanations, separate from parse/repair/contract details. */
        public List<String> clefUserNotices = new ArrayList<>();
        /** precomputed clef report JSON for the UI. */
        public String clefJson         = "{}";
        // ---- layout phase: measure numbers, multi-measure rests, whole-measure rest facts ----
        /** display measure numbers as CSV. */
        public String measureNumbersCsv = "";
        /**
         * Set to "declared" when no number was counted, "counted" when none was declared, and
         * "mixed" otherwise.
         */
        public String measureNumberSource = "";
        /** number of measure numbers that were counted rather than declared. */
        public int numberCounted = 0;
        public List<String> measureNumberTrace = new ArrayList<>();
        // ---- timeline semantics: measure number != layout bar != timeline bar ----
        public int musicalMeasureCount = 0;
        public int multiRestPlaces = 0;
        public int multiRestBars = 0;
        public int multiRestNumberConflicts = 0;
        /** rest run trace lines from the parser. */
        public List<String> restRuns = new ArrayList<>();
        /** MEASURES_JSON built at import time. */
        public String measuresJson = "[]";
        public String multiRestsJson = "[]";

        /**
         * Returns 0 instead of throwing when the parser supplied no per-staff counts.
         */
        public int noteCountUpper() { return notesPerStaff.size() > 0 ? notesPerStaff.get(0) : 0; }
        public int noteCountLower() { return notesPerStaff.size() > 1 ? notesPerStaff.get(1) : 0; }
    }

    /** 内部音符项：JSON 字段 + 用于声部序列化排序的上下文（axis/seq 不进 JSON）。 */
    private static final class Item {
        /**
         * bar is the display label, barPos the layout position and axis the timeline bar. axis is
         * used only for sorting and is never written to the JSON; clef is the staff's legacy clef
         * index.
         */
        int bar, barPos, axis, staff, voice, clef;
        int multiRest, multiRestCredit;
        String multiRestSource = "";
        String barDeclared = "";
        boolean wholeBar, measureRest;
        float beatOffset;
        String clefSpec = "", engineClefSpec = "";
        Score.Note note;
        /**
         * Insertion counter that acts as the final tie-breaker, so the comparator fully orders
         * items that share axis, offset, staff and voice.
         */
        int seq;
    }

    /** 按小节轴、节内位置、谱表、声部、原始顺序排序。 */
    private static final Comparator<Item> VOICE_ORDER = new Comparator<Item>() {
        // Fields are compared in priority order. Example: two items on axis 7, both at offset 0.5,
        // on staves 2 and 1 sort staff 1 first whatever their seq. Float offsets are compared with
        // < rather than subtraction so that fractions are not truncated.
        @Override public int compare(Item a, Item b) {
            if (a.axis != b.axis) return a.axis - b.axis;
            if (a.beatOffset != b.beatOffset) return a.beatOffset < b.beatOffset ? -1 : 1;
            if (a.staff != b.staff) return a.staff - b.staff;
            if (a.voice != b.voice) return a.voice - b.voice;
            return a.seq - b.seq;
        }
    };

    /** MusicXML/MXL bytes -> import result; it never touches Android types. */
    public static Prepared prepare(byte[] raw, String originalName) {
        // Passes a null instrument id. Prepared stores it as "" while parseFull receives the null
        // itself.
        return prepare(raw, originalName, null);
    }

    /** clefDraftInstrumentId is passed on to MusicXmlCore.parseFull. */
    public static Prepared prepare(byte[] raw, String originalName, String clefDraftInstrumentId) {
        Prepared p = new Prepared();
        // Recorded before any check, so even an error result reports which instrument id was
        // requested.
        p.clefInstrumentId = (clefDraftInstrumentId != null) ? clefDraftInstrumentId : "";
        // Runs first, so null or zero-length input returns an error without touching the unpacker
        // or decoder.
        if (raw == null || raw.length == 0) { p.error = "文件为空（0 字节）"; return p; }
        String name = (originalName == null) ? "" : originalName;
        String lowerName = name.toLowerCase();

        byte[] data = raw;
        // The ZIP test looks at the bytes rather than the name, so a zipped file named .xml is
        // still unpacked. The .mxl branch below only catches names that promise a ZIP but contain
        // none.
        if (MxlUnpacker.looksLikeZip(raw)) {
            MxlUnpacker.Result u = MxlUnpacker.unpack(raw);
            if (!u.ok) { p.error = u.error; return p; }
            data = u.xml; p.sourceKind = "mxl"; p.xmlEntryName = u.entryName;
        } else if (lowerName.endsWith(".mxl")) {
            // 扩展名是 .mxl 却不是 ZIP：内容损坏。
            p.error = "这个 .mxl 文件不是有效的压缩包（可能已损坏），请重新导出后再试";
            return p;
        } else {
            // Plain text input; xmlEntryName stays empty in this case.
            p.sourceKind = "xml";
        }
        String xml;
        try { xml = new String(data, Charset.forName("UTF-8")); }
        catch (Exception e) { p.error = "文件编码无法识别（应为 UTF-8 文本）：" + msg(e); return p; }
        // Drops a leading byte-order mark so that the tag check and the parser see markup from the
        // first character.
        if (xml.length() > 0 && xml.charAt(0) == '\ufeff') xml = xml.substring(1);
        // Only the first 400 characters are checked for a '<'. A file whose first tag starts later
        // than that is rejected as non-XML.
        String head = xml.length() > 400 ? xml.substring(0, 400) : xml;
        if (head.indexOf('<') < 0) {   // 任何 XML 都应有标签；否则是 PDF/图片等其它文件
            p.error = "不是 XML 文本（看起来是 PDF/图片或其它文件），请导入 MusicXML 文件（.xml/.musicxml/.mxl）";
            return p;
        }

        MusicXmlCore.Parsed parsed;
        // MusicXmlException messages are shown as they are. Any other Throwable, including Errors,
        // gets a parse-failure prefix plus msg(t), so the import never propagates a crash.
        try { parsed = MusicXmlCore.parseFull(xml, true, clefDraftInstrumentId); }
        catch (MusicXmlCore.MusicXmlException me) { p.error = me.getMessage(); return p; }
        catch (Throwable t) { p.error = "解析 MusicXML 失败：" + msg(t); return p; }

        Score score = parsed.score;
        p.score = score;
        // An empty or null parsed title falls back to the file name. Example:
        // "scores/Etude.musicxml" gives "Etude".
        p.title = (score.title == null || score.title.isEmpty()) ? defaultTitle(name) : score.title;
        p.composer = (score.composer == null) ? "" : score.composer;
        p.bpm = score.bpm > 0 ? score.bpm : 80;
        p.fifths = score.fifths;
        p.mode = (score.mode == null || score.mode.isEmpty()) ? "major" : score.mode;
        p.beatsPerMeasure = score.beatsPerMeasure > 0 ? score.beatsPerMeasure : 4;
        p.beatUnit = score.beatUnit > 0 ? score.beatUnit : 4;
        p.divisions = parsed.divisions;
        p.measureCount = parsed.measureCount;
        p.restCount = parsed.restCount;
        // Parser warnings go in first, so they precede the validator warnings added later.
        for (String w : parsed.warnings) p.warnings.add(w);

        // Clamped to at least 1, so grandStaff and staffSummaryOf never see zero or negative
        // counts.
        p.staffCount = Math.max(1, score.staffCount);
        p.voiceCount = Math.max(1, score.voiceCount);
        p.grandStaff = p.staffCount >= 2;
        // These new collections stop later edits to Prepared from reaching the Parsed object.
        p.notesPerStaff = new ArrayList<>(parsed.notesPerStaff);
        p.layoutInferred = parsed.layoutInferred;
        // clef phase: copy parse/repair/final-spec + diagnostics into the result.
        p.clefSpecsByStaff = new LinkedHashMap<>(parsed.clefSpecsByStaff);
        p.clefFinalSpecsByStaff = new LinkedHashMap<>(parsed.clefFinalSpecsByStaff);
        p.clefTrace = new ArrayList<>(parsed.clefTrace);
        p.clefRepairCount = parsed.clefRepairCount;
        p.clefChecked = parsed.clefChecked;
        p.clefSummary = parsed.clefSummary;
        p.clefUserNotices = new ArrayList<>(parsed.clefUserNotices);
        // Must run after the clef fields and notesPerStaff are filled, because staffSummaryOf
        // reads them from p.
        p.staffSummary = staffSummaryOf(p);
        // Layout/timeline facts: measure numbers and multi-measure rests.
        p.measureNumbersCsv = parsed.measureNumbersCsv;
        p.numberCounted = parsed.numberCounted;
        p.measureNumberTrace = new ArrayList<>(parsed.measureNumberTrace);
        p.musicalMeasureCount = parsed.musicalMeasureCount > 0 ? parsed.musicalMeasureCount : parsed.measureCount;
        p.multiRestPlaces = parsed.multiRestPlaces; p.multiRestBars = parsed.multiRestBars; p.multiRestNumberConflicts = parsed.multiRestNumberConflicts;
        p.restRuns = new ArrayList<>(parsed.restRuns);
        // Example: 3 counted and 0 declared numbers gives "counted"; 3 counted and 10 declared
        // gives "mixed".
        p.measureNumberSource = parsed.numberCounted == 0 ? "declared" : (parsed.numberDeclared == 0 ? "counted" : "mixed");
        // Built from the score alone, before the note-count checks, so these JSON fields are
        // present even on a rejected result.
        p.measuresJson = measuresJsonOf(score);
        p.multiRestsJson = multiRestsJsonOf(score);

        // Counts non-rest notes across every staff and measure. A score made only of rests lands
        // in the zero-note branch below.
        int noteTotal = 0;
        for (Score.Staff st : score.staves)
            for (Score.Measure m : st.measures)
                for (Score.Note n : m.notes)
                    if (!n.rest) noteTotal++;
        p.noteCount = noteTotal;
        // On this and the next early return p.score and the copied facts stay filled, but ok stays
        // false and notesJson remains "[]".
        if (noteTotal == 0) {
            p.error = "没有解析到任何音符（可能是空谱、只有休止符，或不是 MusicXML）";
            return p;
        }
        if (noteTotal < MIN_NOTES) {
            p.error = "音符过少（只有 " + noteTotal + " 个，少于 " + MIN_NOTES + " 个）——文件可能损坏或不完整，请确认后再导入";
            return p;
        }

        // Validator issues are filtered before they decide validationPassed; its warnings are
        // appended after the parser's.
        ScoreValidator.Result vr = ScoreValidator.validate(score);
        for (String e : vr.issues) {
            // 本谱含跨小节 tie 时，不把"小节时值不匹配"算作硬错误（下面改为提示）。
            if (parsed.tieMergedCrossMeasure > 0 && e.indexOf("小节时值不匹配") >= 0) continue;
            p.issues.add(e);
        }
        for (String w : vr.warnings) p.warnings.add(w);
        // A size difference shows that at least one issue was dropped. Example:
        // tieMergedCrossMeasure 2 and three issues, one of them a mismatch, leave two issues and
        // add one relaxation warning.
        if (parsed.tieMergedCrossMeasure > 0 && vr.issues.size() > p.issues.size())
            p.warnings.add("含 " + parsed.tieMergedCrossMeasure + " 处跨小节连音线（tie），小节时值校验已相应放宽");
        p.validationPassed = p.issues.isEmpty();

        // The final specs supply clefSpec and the parser baseline supplies engineClefSpec. Both
        // maps must already be copied into p.
        p.notesJson = notesJsonOf(score, p.clefFinalSpecsByStaff, p.clefSpecsByStaff);
        p.clefJson = clefJsonOf(score, p);
        // The fingerprint depends on the exact notesJson text, so any change to note serialization
        // changes the fingerprint of the same file.
        p.fingerprint = fingerprintOf(p.title, p.beatsPerMeasure, p.notesJson);
        p.ok = true;
        return p;
    }

    /**
     * Project Score into NOTES_JSON: sounding notes of all staves, plus one placeholder per multi-rest measure without notes.
     * finalClefSpecsByStaff gives clefSpec, engineClefSpecsByStaff gives engineClefSpec, as in prepare().
     */
    public static String notesJsonOf(Score score) {
        // With no clef maps, clefSpec falls back to the spec derived from the staff's legacy clef
        // index, and engineClefSpec stays empty.
        return notesJsonOf(score, null, null);
    }

    public static String notesJsonOf(Score score,
                                     Map<Integer, String> finalClefSpecsByStaff,
                                     Map<Integer, String> engineClefSpecsByStaff) {
        List<Item> items = new ArrayList<>();
        // 多声部时按 Score.timelineBarOf 小节轴交织排序；单声部保持原顺序。
        if (score != null) {
            // Staves are walked one after another. Only multi-voice scores are later re-sorted to
            // interleave staves along the timeline axis.
            boolean multiVoice = score.needsVoiceSerialization();
            int seq = 0;
            for (Score.Staff st : score.staves) {
                List<Score.Measure> ms = st.measures;
                for (int mi = 0; mi < ms.size(); mi++) {
                    Score.Measure m = ms.get(mi);
                    int axis = Score.timelineBarOf(ms, mi);
                    int barPos = Score.layoutBarOf(m, mi);
                    int label = Score.labelOf(m, mi);
                    // 多小节休止且无发声音符：写一个纯休止占位项，使该小节在索引里可见。
                    if (m.multiRestCount > 0 && countNonRest(m) == 0) {
                        Item rm = new Item();
                        rm.note = null; rm.bar = label; rm.barPos = barPos; rm.axis = axis;
                        rm.beatOffset = 0f;
                        rm.staff = st.staffNumber > 0 ? st.staffNumber : 1; rm.voice = 1;
                        rm.clef = st.clef;
                        rm.clefSpec = effectiveClefSpec(finalClefSpecsByStaff, engineClefSpecsByStaff, st, true);
                        rm.seq = seq++; rm.measureRest = true;
                        rm.multiRest = m.multiRestCount;
                        // Credit comes from Score.extraBarsOf and is kept apart from the count,
                        // because the two can differ.
                        rm.multiRestCredit = Score.extraBarsOf(m);
                        rm.multiRestSource = m.multiRestSource;
                        rm.wholeBar = true;
                        items.add(rm);
                    }
                    for (Score.Note n : m.notes) {
                        if (n.rest) continue;
                        Item it = new Item();
                        it.note = n; it.bar = label; it.barPos = barPos; it.axis = axis;
                        // startBeat is 1-based and the offset is 0-based, clamped at zero.
                        // Example: startBeat 2.5 gives offset 1.5, and a startBeat of 0.8 gives 0.
                        it.beatOffset = n.startBeat - 1f; if (it.beatOffset < 0f) it.beatOffset = 0f;
                        // A positive layoutStaff wins; otherwise n.staff plus one is used as the
                        // staff number.
                        it.staff = n.layoutStaff > 0 ? n.layoutStaff : (n.staff + 1);
                        it.voice = n.voice > 0 ? n.voice : 1; it.clef = st.clef;
                        it.clefSpec = effectiveClefSpec(finalClefSpecsByStaff, engineClefSpecsByStaff, st, true);
                        // engine baseline: empty when no engine spec exists for this staff.
                        it.engineClefSpec = effectiveClefSpec(finalClefSpecsByStaff, engineClefSpecsByStaff, st, false);
                        it.barDeclared = m.numberDeclared;
                        it.seq = seq++;
                        items.add(it);
                    }
                }
            }
            if (multiVoice) {
                // Single-voice scores skip the sort and keep staff-by-staff, measure-by-measure
                // order.
                Collections.sort(items, VOICE_ORDER);
            }
        }

        boolean multi = (score != null) && score.needsVoiceSerialization();
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            if (i > 0) out.append(",");
            Score.Note n = it.note;
            // Null note marks a whole-measure rest placeholder built above. It is written with
            // midi -1 and fixed beat, offset and type fields.
            if (n == null) {
                // 整小节休止占位项：rest=true + measure=true。
                out.append("{\"midi\":-1,\"rest\":true,\"measure\":true");
                // 多小节休止元数据。
                out.append(",\"multiRest\":").append(it.multiRest);
                // Credit is written only when it is not count minus one. Example: multiRest 4 with
                // credit 3 omits the field, and credit 2 writes it.
                if (it.multiRestCredit != it.multiRest - 1)
                    out.append(",\"multiRestCredit\":").append(it.multiRestCredit);
                out.append(",\"multiRestSource\":\"").append(esc(it.multiRestSource)).append("\"");
                // 整小节休止写作全休止符 duration="w"。
                out.append(",\"duration\":\"w\"");
                out.append(",\"bar\":").append(it.bar);
                appendBarExtras(out, it, multi);
                out.append(",\"beat\":1").append(",\"bf\":0").append(",\"alter\":0").append(",\"type\":\"whole\"");
                // Staff, voice, clef and clef specs are written only in multi-voice mode, so
                // single-voice entries carry none of these fields.
                if (multi) {
                    out.append(",\"staff\":").append(it.staff).append(",\"voice\":").append(it.voice)
                       .append(",\"clef\":").append(it.clef);
                    appendClefSpec(out, it);
                }
                out.append("}");
                continue;
            }
            out.append("{\"midi\":").append(n.midi);
            // The duration symbol is the nearest value bucket from beatsToSymbol, not an exact
            // value.
            out.append(",\"duration\":\"").append(beatsToSymbol(n.beatDuration)).append("\"");
            out.append(",\"bar\":").append(it.bar);
            appendBarExtras(out, it, multi);
            // beat is the rounded start beat; bf is the offset in beats from the measure start.
            out.append(",\"beat\":").append(Math.max(1, Math.round(n.startBeat)));
            // The offset is cut to two decimals, so 0.3333 is written as 0.33.
            out.append(",\"bf\":").append(round2(it.beatOffset));
            out.append(",\"alter\":").append(n.alter);
            out.append(",\"type\":\"").append(esc(n.type)).append("\"");
            if (multi) {
                // Multi-voice mode writes staff/voice/clef and the clef specs on each note.
                out.append(",\"staff\":").append(it.staff).append(",\"voice\":").append(it.voice)
                   .append(",\"clef\":").append(it.clef);
                appendClefSpec(out, it);
            }
            out.append("}");
        }
        out.append("]");
        return out.toString();
    }

    /**
     * MEASURES_JSON：每个谱表的每个小节一项，含谱面位置、小节号、多小节休止信息、
     * 音符/休止计数与 timeline 小节。
     */
    public static String measuresJsonOf(Score score) {
        // One entry per staff per measure, so a two-staff score lists every bar twice.
        StringBuilder out = new StringBuilder("[");
        boolean firstEntry = true;
        if (score != null) {
            for (Score.Staff st : score.staves) {
                if (st == null) continue;
                List<Score.Measure> ms = st.measures;
                for (int bi = 0; bi < ms.size(); bi++) {
                    Score.Measure m = ms.get(bi);
                    if (!firstEntry) out.append(",");
                    firstEntry = false;
                    int sounding = countNonRest(m);
                    int rests = countRest(m);
                    // Staff numbers of zero or less are reported as 1, as in notesJsonOf and
                    // effectiveClefSpec.
                    out.append("{\"staff\":").append(st.staffNumber > 0 ? st.staffNumber : 1);
                    // part 为 1 基声部序号。
                    out.append(",\"part\":").append(st.partIndex + 1);
                    out.append(",\"pos\":").append(Score.layoutBarOf(m, bi));
                    out.append(",\"bar\":").append(Score.labelOf(m, bi));
                    out.append(",\"barDeclared\":\"").append(esc(m.numberDeclared)).append("\"");
                    // An explicit numberSource wins. Otherwise it is "declared" or "position",
                    // according to numberFromDeclaration.
                    out.append(",\"barSource\":\"").append(esc(m.numberSource.isEmpty()
                            ? (m.numberFromDeclaration ? "declared" : "position") : m.numberSource)).append("\"");
                    out.append(",\"implicit\":").append(m.implicit);
                    out.append(",\"multiRest\":").append(Math.max(0, m.multiRestCount));
                    out.append(",\"multiRestCredit\":").append(Score.extraBarsOf(m));
                    out.append(",\"multiRestSource\":\"").append(esc(m.multiRestSource)).append("\"");
                    // Integer.MIN_VALUE is the no-value marker and becomes JSON null.
                    out.append(",\"multiRestExpectedNext\":").append(
                            m.multiRestExpectedNextNumber == Integer.MIN_VALUE ? "null" : String.valueOf(m.multiRestExpectedNextNumber));
                    out.append(",\"multiRestNextDeclared\":").append(
                            m.multiRestObservedNextNumber == Integer.MIN_VALUE ? "null" : String.valueOf(m.multiRestObservedNextNumber));
                    out.append(",\"multiRestConflict\":").append(m.multiRestNumberConflict);
                    out.append(",\"notes\":").append(m.notes.size());
                    out.append(",\"sounding\":").append(sounding);
                    out.append(",\"rests\":").append(rests);
                    // True for an empty measure and for a measure holding only rests.
                    out.append(",\"restOnly\":").append(m.notes.isEmpty() || sounding == 0);
                    out.append(",\"wholeMeasureRestDeclared\":").append(hasDeclaredWholeRest(m));
                    out.append(",\"timeBar\":").append(Score.timelineBarOf(ms, bi));
                    out.append("}");
                }
            }
        }
        out.append("]");
        return out.toString();
    }

    /** MULTI_RESTS_JSON：按谱面位置去重的多小节休止摘要。 */
    public static String multiRestsJsonOf(Score score) {
        StringBuilder out = new StringBuilder("[");
        if (score != null) {
            // The maps are keyed by layout position, and insertion order keeps output in
            // first-seen order. Staves are scanned in order, so the first staff to show a
            // multi-rest at a position supplies all of its fields.
            java.util.LinkedHashMap<Integer, int[]> seen = new java.util.LinkedHashMap<>();
            java.util.LinkedHashMap<Integer, Integer> labels = new java.util.LinkedHashMap<>();
            java.util.LinkedHashMap<Integer, String> sources = new java.util.LinkedHashMap<>();
            java.util.LinkedHashMap<Integer, Boolean> conflicts = new java.util.LinkedHashMap<>();
            java.util.LinkedHashMap<Integer, Integer> expectedNext = new java.util.LinkedHashMap<>();
            java.util.LinkedHashMap<Integer, Integer> nextDeclared = new java.util.LinkedHashMap<>();
            for (Score.Staff st : score.staves) {
                if (st == null) continue;
                List<Score.Measure> ms = st.measures;
                for (int bi = 0; bi < ms.size(); bi++) {
                    Score.Measure m = ms.get(bi);
                    if (m.multiRestCount <= 0) continue;
                    int pos = Score.layoutBarOf(m, bi);
                    // Skips later staves that repeat a multi-rest at the same layout position,
                    // such as the lower staff of a grand staff.
                    if (seen.containsKey(pos)) continue;
                    seen.put(pos, new int[]{m.multiRestCount, st.staffNumber > 0 ? st.staffNumber : 1,
                            Score.extraBarsOf(m)});
                    labels.put(pos, Score.labelOf(m, bi));
                    sources.put(pos, m.multiRestSource);
                    conflicts.put(pos, m.multiRestNumberConflict);
                    expectedNext.put(pos, m.multiRestExpectedNextNumber);
                    nextDeclared.put(pos, m.multiRestObservedNextNumber);
                }
            }
            boolean first = true;
            for (java.util.Map.Entry<Integer, int[]> e : seen.entrySet()) {
                if (!first) out.append(",");
                first = false;
                out.append("{\"pos\":").append(e.getKey())
                   .append(",\"bar\":").append(labels.containsKey(e.getKey()) ? labels.get(e.getKey()) : e.getKey())
                   .append(",\"count\":").append(e.getValue()[0])
                   // creditBars 取自 Score.extraBarsOf。
                   .append(",\"creditBars\":").append(e.getValue()[2])
                   .append(",\"source\":\"").append(esc(sources.containsKey(e.getKey()) ? sources.get(e.getKey()) : "")).append("\"")
                   .append(",\"expectedNextNumber\":").append(expectedNext.get(e.getKey()) == null || expectedNext.get(e.getKey()) == Integer.MIN_VALUE ? "null" : String.valueOf(expectedNext.get(e.getKey())))
                   .append(",\"nextDeclaredNumber\":").append(nextDeclared.get(e.getKey()) == null || nextDeclared.get(e.getKey()) == Integer.MIN_VALUE ? "null" : String.valueOf(nextDeclared.get(e.getKey())))
                   .append(",\"conflict\":").append(conflicts.containsKey(e.getKey()) && Boolean.TRUE.equals(conflicts.get(e.getKey()))).append("}");
            }
        }
        out.append("]");
        return out.toString();
    }

    /**
     * True when any note in the measure carries the whole-measure rest flag, whether or not the
     * measure is a multi-rest.
     */
    private static boolean hasDeclaredWholeRest(Score.Measure m) {
        for (Score.Note n : m.notes) if (n.restMeasure) return true;
        return false;
    }

    private static int countNonRest(Score.Measure m) {
        int c = 0; for (Score.Note n : m.notes) if (!n.rest) c++; return c;
    }

    private static int countRest(Score.Measure m) {
        int c = 0; for (Score.Note n : m.notes) if (n.rest) c++; return c;
    }

    /** 小节号 -> timeline 轴；表中没有时原样返回小节号。 */
    private static int axisBarOf(int bar, Map<Integer,Integer> axisOfBar) {
        // Unknown labels pass through unchanged. Example: map {12→10} turns bar 12 into 10 and
        // leaves bar 13 as 13; a null map always returns the bar.
        Integer axis = axisOfBar == null ? null : axisOfBar.get(bar);
        return axis != null ? axis : bar;
    }

    /** 小节号 -> timeline 轴（依 Score.timelineBarOf；每个小节号取首次出现）。 */
    private static Map<Integer,Integer> axisMapOf(Score score) {
        // The first staff to use a label fixes its axis, so later staves never override it.
        Map<Integer,Integer> m = new java.util.LinkedHashMap<>();
        if (score == null) return m;
        for (Score.Staff st : score.staves) {
            if (st == null) continue;
            List<Score.Measure> ms = st.measures;
            for (int i = 0; i < ms.size(); i++) {
                int bar = Score.labelOf(ms.get(i), i);
                if (!m.containsKey(bar)) m.put(bar, Score.timelineBarOf(ms, i));
            }
        }
        return m;
    }

    /** axisBarOf 的公开入口。 */
    public static int toAxisBar(int bar, Map axisOfBar) {
        // The raw map is cast without checking. A value that is not an Integer fails with
        // ClassCastException on lookup, while a key of another type is simply not found and the
        // bar comes back unchanged.
        return axisBarOf(bar, (Map<Integer, Integer>) axisOfBar);
    }

    private static void appendBarExtras(StringBuilder out, Item it, boolean multi) {
        // barPos is written only when positive and different from the label, so most sequentially
        // numbered bars omit it.
        if (it.barPos > 0 && it.barPos != it.bar) out.append(",\"barPos\":").append(it.barPos);
        // The declared text is written only when it differs from the numeric label's text, such as
        // "12a" against 12.
        if (!it.barDeclared.isEmpty() && !it.barDeclared.equals(String.valueOf(it.bar)))
            out.append(",\"barDeclared\":\"").append(esc(it.barDeclared)).append("\"");
    }

    private static void appendClefSpec(StringBuilder out, Item it) {
        // Nothing is written without a clefSpec. engineClefSpec is added only when it is non-empty
        // and differs from clefSpec, which keeps redundant pairs out.
        if (it == null || it.clefSpec == null || it.clefSpec.isEmpty()) return;
        out.append(",\"clefSpec\":\"").append(esc(it.clefSpec)).append("\"");
        if (it.engineClefSpec != null && !it.engineClefSpec.isEmpty()
                && !it.engineClefSpec.equals(it.clefSpec)) {
            out.append(",\"engineClefSpec\":\"").append(esc(it.engineClefSpec)).append("\"");
        }
    }

    /**
     * preferFinal: final spec of the staff, else the clef derived from Staff.clef.
     * Otherwise: engine spec of the staff, else "".
     */
    private static String effectiveClefSpec(Map<Integer, String> finalSpecs,
                                            Map<Integer, String> engineSpecs,
                                            Score.Staff st,
                                            boolean preferFinal) {
        // Uses the same staff-number fallback of 1. Example: preferFinal false with no engine
        // entry returns "", while preferFinal true always yields a spec.
        if (st == null) return "";
        int sn = st.staffNumber > 0 ? st.staffNumber : 1;
        String s = preferFinal ? (finalSpecs == null ? null : finalSpecs.get(sn))
                               : (engineSpecs == null ? null : engineSpecs.get(sn));
        if (s != null && !s.isEmpty()) return s;
        return preferFinal ? ClefSpec.ofLegacyIndex(st.clef).canonical() : "";
    }

    /** CLEF_JSON：谱号检查摘要与各谱表（按谱表号排序）的谱号报告。 */
    public static String clefJsonOf(Score score, Prepared p) {
        // A null p gives checked false, repairCount 0, an empty summary, and staves described only
        // from the legacy index.
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"checked\":").append(p != null && p.clefChecked);
        sb.append(",\"repairCount\":").append(p == null ? 0 : p.clefRepairCount);
        sb.append(",\"summary\":\"").append(esc(p == null ? "" : p.clefSummary)).append("\"");
        sb.append(",\"staves\":[");
        if (score != null) {
            List<Score.Staff> sorted = new ArrayList<>(score.staves);
            // The copied list is sorted, so score.staves keeps its order. Null staves compare as
            // staff 0 and are skipped when written.
            Collections.sort(sorted, new Comparator<Score.Staff>() {
                @Override public int compare(Score.Staff a, Score.Staff b) {
                    return (a == null ? 0 : a.staffNumber) - (b == null ? 0 : b.staffNumber);
                }
            });
            boolean wrote = false;
            for (Score.Staff st : sorted) {
                if (st == null) continue;
                if (wrote) sb.append(",");
                wrote = true;
                int sn = st.staffNumber > 0 ? st.staffNumber : 1;
                ClefSpec spec = ClefSpec.ofLegacyIndex(st.clef);
                String finalSpec = p == null ? null : p.clefFinalSpecsByStaff.get(sn);
                String engineSpec = p == null ? null : p.clefSpecsByStaff.get(sn);
                // A final spec that ClefSpec.parse cannot read leaves the legacy-derived spec in
                // place.
                if (finalSpec != null && !finalSpec.isEmpty()) {
                    ClefSpec parsed = ClefSpec.parse(finalSpec);
                    if (parsed != null) spec = parsed;
                }
                sb.append("{\"staff\":").append(sn);
                sb.append(",\"clef\":").append(st.clef);
                sb.append(",\"clefSpec\":\"").append(esc(spec.canonical())).append("\"");
                // engineClefSpec here is the raw parser baseline, written even when it equals
                // clefSpec, unlike appendClefSpec.
                sb.append(",\"engineClefSpec\":\"").append(esc(engineSpec == null ? "" : engineSpec)).append("\"");
                sb.append(",\"name\":\"").append(esc(spec.nameZh())).append("\"");
                sb.append(",\"declared\":").append(st.clefDeclared);
                sb.append("}");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    /** 指纹规则：sha256(title|beatsPerMeasure|notesJson)；sha256 不可用时回退为 "fp_" + hashCode。 */
    public static String fingerprintOf(String title, int beatsPerMeasure, String notesJson) {
        // The title is trimmed, so "Song " and "Song" give the same fingerprint. The hashed text
        // looks like "Song|4|[...]".
        String t = (title == null) ? "" : title.trim();
        return sha256Hex(t + "|" + beatsPerMeasure + "|" + (notesJson == null ? "" : notesJson));
    }

    /** Extra sheet meta fields: multi-measure rests, and measure numbers of the first staff when they differ from positions. */
    public static String sheetMetaJsOf(Score score) {
        // Returns "" or a fragment starting with a comma, meant to be spliced into an existing
        // JSON object.
        if (score == null) return "";
        String multi = multiRestsJsonOf(score);
        // Length above 2 means the array is not the empty "[]".
        boolean hasMulti = multi.length() > 2;
        StringBuilder measureMeta = new StringBuilder();
        boolean hasNumbers = false;
        if (!score.staves.isEmpty() && score.staves.get(0) != null) {
            List<Score.Measure> ms = score.staves.get(0).measures;
            for (int i = 0; i < ms.size(); i++) {
                // Numbers are emitted only when some first-staff label differs from its layout
                // position; then every first-staff measure is listed.
                if (Score.labelOf(ms.get(i), i) != Score.layoutBarOf(ms.get(i), i)) { hasNumbers = true; break; }
            }
            if (hasNumbers) {
                measureMeta.append(",\"measureNumbers\":[");
                for (int i = 0; i < ms.size(); i++) {
                    if (i > 0) measureMeta.append(",");
                    measureMeta.append("{\"pos\":").append(Score.layoutBarOf(ms.get(i), i))
                            .append(",\"bar\":").append(Score.labelOf(ms.get(i), i))
                            .append(",\"declared\":\"").append(esc(ms.get(i).numberDeclared)).append("\"}");
                }
                measureMeta.append("]");
            }
        }
        if (!hasMulti && measureMeta.length() == 0) return "";
        StringBuilder out = new StringBuilder();
        if (hasMulti) out.append(",\"multiRests\":").append(multi);
        out.append(measureMeta);
        return out.toString();
    }

    public static String staffSummaryOf(Prepared p) {
        if (p == null) return "";
        // With no clef repairs and no notices, a single staff gives "" and a grand staff gives
        // only the per-staff note summary.
        if (p.clefRepairCount <= 0 && p.clefUserNotices.isEmpty()) {
            if (p.staffCount < 2) return "";
            return staffSummaryOfPlain(p);
        }
        // 有谱号修正或提示：提示与谱号摘要拼接，大谱表时前置各谱表音符数摘要。
        StringBuilder sb = new StringBuilder();
        if (p.staffCount < 2) sb.append("");
        // Notices come first, then clefSummary, joined by full-width semicolons.
        for (String n : p.clefUserNotices) {
            if (sb.length() > 0) sb.append('；');
            sb.append(n);
        }
        if (p.clefSummary != null && !p.clefSummary.isEmpty()) {
            if (sb.length() > 0) sb.append('；');
            sb.append(p.clefSummary);
        }
        String staff = "";
        if (p.staffCount >= 2) staff = staffSummaryOfPlain(p);
        // Example: grand staff with one notice gives "<per-staff summary> · <notice>"; a single
        // staff returns just the notices and summary.
        if (!staff.isEmpty()) return staff + " · " + sb;
        return sb.toString();
    }

    private static String staffSummaryOfPlain(Prepared p) {
        StringBuilder sb = new StringBuilder("大谱表：");
        // Index 0 is the upper line, 1 the lower, and later ones are numbered. Staves without a
        // count in notesPerStaff show 0.
        for (int i = 0; i < p.staffCount; i++) {
            if (i > 0) sb.append(" / ");
            String role = (i == 0) ? "上行" : (i == 1) ? "下行" : ("第" + (i + 1) + "行");
            sb.append(role).append(" ")
              .append(i < p.notesPerStaff.size() ? p.notesPerStaff.get(i) : 0).append(" 音");
        }
        // Adds a note that upper and lower lines were assigned from voice ranges.
        if (p.layoutInferred) sb.append("（上下行按声部音域推断）");
        return sb.toString();
    }

    /** Score -> ReferenceNote list, including rests. */
    public static List<ComparisonEngine.ReferenceNote> toReferenceNotes(Score score) {
        // Keeps rests and multi-rest gap entries.
        return toReferenceNotes(score, true);
    }

    /**
     * Score -> ReferenceNote list; rests (including multi-rest placeholders) are kept only when includeRests is true.
     * Multi-voice scores are sorted by timeline bar, beat position, staff and voice.
     */
    public static List<ComparisonEngine.ReferenceNote> toReferenceNotes(Score score, boolean includeRests) {
        List<ComparisonEngine.ReferenceNote> out = new ArrayList<ComparisonEngine.ReferenceNote>();
        if (score == null) return out;
        // A gap entry lasts one full bar in quarter-note units, taken from the score's meter.
        float quarterPerBar = MeterMath.quarterPerBar(score.beatsPerMeasure, score.beatUnit);
        for (Score.Staff st : score.staves) {
            List<Score.Measure> ms = st.measures;
            for (int mi = 0; mi < ms.size(); mi++) {
                Score.Measure m = ms.get(mi);
                int bar = Score.labelOf(m, mi);
                // 多小节休止且无音符：补一个整小节休止项，保持时间轴连续。
                if (m.multiRestCount > 0 && m.notes.isEmpty() && includeRests) {
                    ComparisonEngine.ReferenceNote gap = new ComparisonEngine.ReferenceNote(1f,
                            quarterPerBar, bar, 0);
                    gap.beatPos = 0f; gap.beat = 0f; gap.startMsMs = 0f;
                    gap.staff = st.staffNumber > 0 ? st.staffNumber : 1; gap.voice = 1; gap.clef = st.clef;
                    out.add(gap);
                }
                for (Score.Note n : m.notes) {
                    // bf is the 0-based offset, and beat is that offset rounded, unlike the
                    // 1-based beat in notesJson. Example: startBeat 2.5 gives bf 1.5 and beat 2.
                    float bf = Math.max(0f, n.startBeat - 1f);
                    int beat = Math.max(0, Math.round(n.startBeat - 1f));
                    int layoutStaff = n.layoutStaff > 0 ? n.layoutStaff : (n.staff + 1);
                    int voice = n.voice > 0 ? n.voice : 1;
                    // Rests are dropped here only after their position fields are computed, so
                    // includeRests false changes membership and nothing else.
                    if (n.rest && !includeRests) continue;
                    if (n.rest) {
                        ComparisonEngine.ReferenceNote rest = new ComparisonEngine.ReferenceNote(n.startBeat, n.beatDuration, bar, beat);
                        rest.beatPos = bf; rest.beat = beat; rest.startMsMs = 0f;
                        rest.staff = layoutStaff;
                        rest.voice = voice;
                        rest.clef = st.clef;
                        out.add(rest);
                        continue;
                    }
                    ComparisonEngine.ReferenceNote r = new ComparisonEngine.ReferenceNote(n.midi, n.startBeat, n.beatDuration, bar, beat, n.alter);
                    r.beatPos = bf; r.beat = beat; r.startMsMs = 0f;
                    r.staff = layoutStaff;
                    r.voice = voice;
                    r.clef = st.clef;
                    out.add(r);
                }
            }
        }
        // The axis map is keyed by display label, so every staff's notes sort on the axis of that
        // label's first occurrence.
        Map<Integer,Integer> axisOfBar = axisMapOf(score);
        if (score.needsVoiceSerialization()) {
            Collections.sort(out, new Comparator<ComparisonEngine.ReferenceNote>() {
                // There is no seq tie-breaker. Collections.sort is stable, so entries equal on
                // bar, offset, staff and voice keep their insertion order.
                @Override public int compare(ComparisonEngine.ReferenceNote a, ComparisonEngine.ReferenceNote b) {
                    int ba = axisBarOf(a.bar, axisOfBar);
                    int bb = axisBarOf(b.bar, axisOfBar);
                    if (ba != bb) return ba - bb;
                    if (a.beatPos != b.beatPos) return a.beatPos < b.beatPos ? -1 : 1;
                    if (a.staff != b.staff) return a.staff - b.staff;
                    return a.voice - b.voice;
                }
            });
        }
        return out;
    }

    /**
     * Rounds to two decimals through a long, for example 1.666 to 1.67.
     */
    private static double round2(float v) { return Math.round(v * 100.0) / 100.0; }

    /**
     * Produces 64 lowercase hex characters. If the digest fails or the input is null, the
     * exception is caught and the "fp_" hash form is returned, which is "fp_0" for null.
     */
    public static String sha256Hex(String soundingInput) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(soundingInput.getBytes(Charset.forName("UTF-8")));
            StringBuilder x = new StringBuilder();
            for (int i = 0; i < d.length; i++) {
                String tt = Integer.toHexString(d[i] & 0xFF);
                // Pads single-digit bytes, so 0x0A becomes "0a" and every byte takes two
                // characters.
                if (tt.length() == 1) x.append("0");
                x.append(tt);
            }
            return x.toString();
        } catch (Exception e) {
            return "fp_" + Integer.toHexString(soundingInput == null ? 0 : soundingInput.hashCode());
        }
    }

    /**
     * Each threshold sits midway between neighbouring note values. Example: 1.5 is at least 1.25
     * and gives "q."; 0.25 falls to "s"; anything from 5 up gives "w.".
     */
    public static String beatsToSymbol(float b) {
        if (b >= 5f) return "w."; if (b >= 3.5f) return "w";
        if (b >= 2.5f) return "h."; if (b >= 1.75f) return "h";
        if (b >= 1.25f) return "q."; if (b >= 0.875f) return "q";
        if (b >= 0.625f) return "e."; if (b >= 0.4375f) return "e";
        if (b >= 0.3125f) return "s."; return "s";
    }

    /**
     * Strips the part before the last '/' and the extension after the last dot. A dot at index 0
     * is kept, so ".hidden" stays whole, and a blank result falls back to the default title.
     */
    public static String defaultTitle(String originalName) {
        String n = (originalName == null) ? "" : originalName;
        int slash = n.lastIndexOf('/');
        if (slash >= 0) n = n.substring(slash + 1);
        int dot = n.lastIndexOf('.');
        if (dot > 0) n = n.substring(0, dot);
        n = n.trim();
        return n.isEmpty() ? "导入曲目" : n;
    }

    /**
     * Escapes quotes, backslashes, \n and \r, and turns other control characters into spaces.
     * Characters at 0x20 and above, including non-ASCII, pass through unchanged.
     */
    private static String esc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') sb.append("\\\"");
            else if (ch == '\\') sb.append("\\\\");
            else if (ch == '\n') sb.append("\\n");
            else if (ch == '\r') sb.append("\\r");
            else if (ch < 0x20) sb.append(' ');
            else sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Falls back to the exception's simple class name when the message is null or empty, so error
     * texts are never blank.
     */
    private static String msg(Throwable t) {
        String m = t.getMessage();
        return (m == null || m.isEmpty()) ? t.getClass().getSimpleName() : m;
    }
}
