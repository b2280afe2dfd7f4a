/*
 * Turns MusicXML score-partwise text into a Score plus a Parsed report of counts, warnings and
 * traces. parseFull builds a DOM, reads title, composer and tempo, then gives each part a
 * contiguous block of global staff numbers. For each measure it runs a beat cursor over the child
 * elements to place notes, and it files the notes into one Score.Measure per staff. After all
 * parts are read it merges ties per staff, optionally runs GrandStaffLayout, and fills clefs and
 * checks them with ClefRules. It then annotates multi-measure rests, measure numbers and rest
 * runs, in that order, and numbers every note. Parsed is the shared state that every step writes
 * into, and the first valid tempo found wins.
 */
package com.alsanex.music;

import com.alsanex.v2.engine.MeterMath;
import com.alsanex.v2.model.Score;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static-only helper: the constructor is private and every entry point is a static method.
 */
public final class MusicXmlCore {

    /** Note type name to length in quarter-note beats. */
    private static final Map<String, Float> TYPE_BEATS = new HashMap<>();

    static {
        // Any type name missing from this table, or an empty one, falls back to one beat in
        // beatsFromType.
        TYPE_BEATS.put("breve", 8.0F);
        TYPE_BEATS.put("whole", 4.0F);
        TYPE_BEATS.put("half", 2.0F);
        TYPE_BEATS.put("quarter", 1.0F);
        TYPE_BEATS.put("eighth", 0.5F);
        TYPE_BEATS.put("16th", 0.25F);
        TYPE_BEATS.put("32nd", 0.125F);
        TYPE_BEATS.put("64th", 0.0625F);
        TYPE_BEATS.put("128th", 0.03125F);
    }

    /**
     * Blocks instantiation.
     */
    private MusicXmlCore() {}

    /**
     * Checked error raised for empty input, unparsable XML, an unsupported root element, or a
     * score with no usable part or measure; its messages are meant for the end user.
     */
    public static class MusicXmlException extends Exception {
        private static final long serialVersionUID = 1L;
        public MusicXmlException(String msg) { super(msg); }
    }

    /**
     * Mutable result holder that parseFull fills step by step; its fields are public so callers
     * can read every counter directly.
     */
    public static final class Parsed {
        public Score score = new Score();

        /**
         * Starts as the first part's first <divisions>; any later positive <divisions> in a
         * measure's attributes overwrites it, so it ends as the last such value in document order.
         */
        public int divisions = 1;

        /**
         * Counts every <part>, including later parts skipped because they have no <measure>.
         */
        public int partsTotal = 1;
        /**
         * Sum of staves over the parts that were read, at least 1; layout inference can raise it
         * afterwards.
         */
        public int stavesTotal = 1;

        public int tieMerged = 0;
        public int tieMergedCrossMeasure = 0;
        public int droppedVoiceNotes = 0;
        public int droppedStaffNotes = 0;
        public int graceSkipped = 0;
        /**
         * Counted per placed rest before tie merging; merging only touches sounding notes, so it
         * is unaffected.
         */
        public int restCount = 0;
        /**
         * Measure count of the first part; an empty first part aborts parsing, so this is always
         * that part's size.
         */
        public int measureCount = 0;
        /**
         * Set by the first positive integer tempo; later tempo marks are ignored once this is
         * true.
         */
        public boolean hasTempo = false;

        /**
         * Only the first time and key signatures are stored on the Score; these flags record that
         * a later one differed.
         */
        public boolean timeSigChanged = false;
        public boolean keySigChanged = false;

        /**
         * Copied into score.warnings as the last step of parseFull.
         */
        public List<String> warnings = new ArrayList<>();

        /**
         * Number of distinct voice numbers across the whole score, with voice 0 or below counted
         * as voice 1.
         */
        public int voiceCount = 1;
        /**
         * Counted before tie merging, so notes later absorbed into a tied note are still included.
         */
        public int keptNotes = 0;
        public int keptSoundingNotes = 0;
        public boolean multiStaff = false;
        public boolean multiVoice = false;
        /**
         * One entry per Score.Staff in score.staves order, counted after tie merging and layout.
         */
        public List<Integer> notesPerStaff = new ArrayList<>();
        public boolean layoutInferred = false;
        public int inferredMovedNotes = 0;

        /**
         * Counted once per <measure> element of each part, not once per staff.
         */
        public int numberDeclared = 0;
        public int numberCounted = 0;
        public int numberVariant = 0;
        public int numberImplicit = 0;
        /**
         * Built from the first staff only; measures without a number appear as a marker with the
         * fallback count.
         */
        public String measureNumbersCsv = "";
        public List<String> measureNumberTrace = new ArrayList<>();

        public int multiRestPlaces = 0;
        public int multiRestBars = 0;
        public int musicalMeasureCount = 0;
        public int multiRestUnspecified = 0;
        public int multiRestNumberConflicts = 0;
        public List<String> restRuns = new ArrayList<>();

        /**
         * Keyed by global staff number; the value is the canonical ClefSpec text, or the raw sign
         * when ClefSpec.fromXml gave no spec.
         */
        public Map<Integer, String> clefSpecsByStaff = new LinkedHashMap<>();
        /**
         * One entry per staff: the spec ClefRules adopted, else the first declared spec, else the
         * spec derived from the staff's legacy clef index.
         */
        public Map<Integer, String> clefFinalSpecsByStaff = new LinkedHashMap<>();
        public List<String> clefTrace = new ArrayList<>();
        public int clefRepairCount = 0;
        public String clefSummary = "";
        public boolean clefChecked = false;
        public List<String> clefUserNotices = new ArrayList<>();

        /**
         * Joins the warnings with a full-width semicolon; an empty list gives an empty string.
         */
        public String warningsText() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < warnings.size(); i++) {
                if (i > 0) b.append("；");
                b.append(warnings.get(i));
            }
            return b.toString();
        }
    }

    /**
     * Convenience form that returns only the Score, with layout inference on and no file name.
     */
    public static Score parse(String xml) throws MusicXmlException {
        return parseFull(xml).score;
    }

    public static Parsed parseFull(String xml) throws MusicXmlException {
        return parseFull(xml, true, null);
    }

    /**
     * layout chooses whether GrandStaffLayout may move notes between staves.
     */
    public static Parsed parseFull(String xml, boolean layout) throws MusicXmlException {
        return parseFull(xml, layout, null);
    }

    /**
     * fileName is only passed on to ClefRules.apply; null is accepted.
     */
    public static Parsed parseFull(String xml, boolean layout, String fileName) throws MusicXmlException {
        // Null or whitespace-only text is rejected before any XML parsing is attempted.
        if (xml == null || xml.trim().isEmpty()) throw new MusicXmlException("文件内容为空");
        Document doc = buildDoc(xml);
        Element root = doc.getDocumentElement();
        if (root == null) throw new MusicXmlException("XML 没有根元素");

        // The local name is compared, so a prefixed root such as mx:score-partwise still matches.
        String rootName = local(root);
        if ("score-timewise".equals(rootName))
            throw new MusicXmlException("暂不支持 score-timewise 格式，请用 MuseScore 等另存为 score-partwise 后重试");
        if (!"score-partwise".equals(rootName))
            throw new MusicXmlException("不是 MusicXML 文件（根元素是 <" + rootName + ">，应为 <score-partwise>）");

        Parsed res = new Parsed();
        Score score = res.score;

        // work may be null here; firstChild of null gives null and textOf of null gives an empty
        // string, so the chain yields "" rather than failing.
        Element work = firstChild(root, "work");
        score.title = textOf(firstChild(work, "work-title"));
        if (score.title.isEmpty()) score.title = textOf(firstChild(root, "movement-title"));
        // The first creator whose type is composer wins; children of a missing identification
        // element is an empty list.
        for (Element cr : children(firstChild(root, "identification"), "creator")) {
            if ("composer".equals(attr(cr, "type"))) { score.composer = textOf(cr); break; }
        }
        if (score.composer == null || score.composer.isEmpty()) {
            // Fallback: the text of the first credit-words element anywhere in the document,
            // whatever it says.
            Element cw = firstDescendant(root, "credit-words");
            if (cw != null) score.composer = textOf(cw);
        }
        if (score.composer == null) score.composer = "";

        // Tempo marks placed directly under the root are read before any measure's marks, so they
        // take priority.
        for (Element d : children(root, "direction")) readDirection(d, res);
        for (Element s : children(root, "sound")) readTempo(attr(s, "tempo"), res);

        List<Element> parts = children(root, "part");
        if (parts.isEmpty()) throw new MusicXmlException("MusicXML 里没有 <part>（没有谱表内容）");
        res.partsTotal = parts.size();
        score.partCount = parts.size();

        // part-list may be absent; readPartNames then returns an empty map and readPartGroups
        // returns at once.
        Element partList = firstChild(root, "part-list");
        Map<String, String> partIdToName = readPartNames(partList);
        // Each span holds a [first, last] pair of part indexes; groupSymbols holds the matching
        // symbol at the same list position.
        List<int[]> groupSpans = new ArrayList<>();
        List<String> groupSymbols = new ArrayList<>();
        readPartGroups(partList, groupSpans, groupSymbols);

        List<PartMeta> partMetas = new ArrayList<>();
        Set<Integer> voiceNumbers = new LinkedHashSet<>();
        int partMeasureCount = 0;
        int maxMeasureCount = 0;
        boolean firstDivisionsSet = false;
        boolean firstTimeSet = false;
        boolean firstKeySet = false;
        // Running total of staves already assigned; a part's staves are numbered from this value
        // plus 1.
        int currentStaffGlobal = 0;

        for (int pi = 0; pi < parts.size(); pi++) {
            Element part = parts.get(pi);
            List<Element> partMeasures = children(part, "measure");
            // An empty first part is fatal. A later empty part is skipped with a warning and gets
            // no PartMeta and no staves.
            if (partMeasures.isEmpty()) {
                if (pi == 0) throw new MusicXmlException("MusicXML 的第 1 个 part 里没有 <measure>（没有小节）");
                res.warnings.add("第 " + (pi + 1) + " 个 part 里没有 <measure>，已跳过");
                continue;
            }

            PartMeta pm = new PartMeta();
            pm.index = pi;
            pm.id = attr(part, "id");
            pm.name = partIdToName.get(pm.id);
            if (pm.name == null) pm.name = "";
            pm.staffOffset = currentStaffGlobal;
            // Takes the larger of the first <staves> value and the highest <staff> number anywhere
            // in the part; e.g. <staves>2 with a note on staff 3 gives 3. Non-integers count as 1.
            pm.stavesCount = Math.max(Math.max(1, intOf(textOf(firstDescendant(part, "staves")), 1)),
                                      Math.max(1, maxDescendantInt(part, "staff", 1)));
            partMetas.add(pm);
            currentStaffGlobal += pm.stavesCount;

            // Initial divisions come from the first <divisions> anywhere in the part, with a
            // minimum of 1; the measure loop replaces it when a measure declares a new one.
            int partDivisions = Math.max(1, intOf(textOf(firstDescendant(part, "divisions")), 1));
            if (!firstDivisionsSet) { res.divisions = partDivisions; firstDivisionsSet = true; }

            int staves = pm.stavesCount;
            // The arrays are indexed 1..staves and slot 0 is unused; a clef index of -1 means no
            // clef was declared.
            int[] staffClefIndex = new int[staves + 1];
            ClefSpec[] staffClefSpec = new ClefSpec[staves + 1];
            String[] staffClefSpecStr = new String[staves + 1];
            boolean[] staffClefDeclared = new boolean[staves + 1];
            for (int i = 0; i <= staves; i++) staffClefIndex[i] = -1;
            // Every measure is scanned up front, and staffClefDeclared lets only the first clef
            // per staff count, so later clef changes are not recorded.
            for (Element measure : partMeasures) {
                for (Element attrs : children(measure, "attributes")) {
                    for (Element clef : children(attrs, "clef")) {
                        int num = intOf(attr(clef, "number"), 1);
                        // Clef numbers outside 1..staves are treated as staff 1.
                        if (num < 1 || num > staves) num = 1;
                        if (staffClefDeclared[num]) continue;
                        staffClefDeclared[num] = true;
                        String sign = textOf(firstChild(clef, "sign"));
                        String line = textOf(firstChild(clef, "line"));
                        String chgStr = textOf(firstChild(clef, "clef-octave-change"));
                        // A missing line becomes -1 and a missing octave change becomes 0; when
                        // fromXml returns null the raw sign is kept instead and the legacy index
                        // falls back to 0.
                        ClefSpec sp = ClefSpec.fromXml(sign, intOf(line, -1), intOf(chgStr, 0));
                        staffClefSpec[num] = sp;
                        staffClefSpecStr[num] = sp != null ? null : sign;
                        staffClefIndex[num] = sp != null ? sp.legacyIndexCompat() : 0;
                    }
                }
            }
            Score.Staff[] sArr = new Score.Staff[staves + 1];
            for (int st = 1; st <= staves; st++) {
                Score.Staff ss = new Score.Staff();
                // A staff counts as declared even if its sign could not be turned into a spec,
                // because the index was set to 0 rather than -1.
                ss.clefDeclared = staffClefIndex[st] >= 0;
                ss.clef = staffClefIndex[st] >= 0 ? staffClefIndex[st] : 0;
                // Global 1-based staff number across all parts; e.g. the second staff of a part
                // whose offset is 2 becomes staff 4.
                ss.staffNumber = pm.staffOffset + st;
                ss.declaredStaff = st;
                ss.partIndex = pi;
                ss.partId = pm.id != null ? pm.id : "";
                ss.partName = pm.name;
                score.staves.add(ss);
                sArr[st] = ss;
                // Staves with no clef, or with an empty sign, get no entry here; resolveClefs and
                // the legacy index cover them later.
                if (staffClefSpec[st] != null) {
                    res.clefSpecsByStaff.put(ss.staffNumber, staffClefSpec[st].canonical());
                } else if (staffClefSpecStr[st] != null && !staffClefSpecStr[st].isEmpty()) {
                    res.clefSpecsByStaff.put(ss.staffNumber, staffClefSpecStr[st]);
                }
            }

            // mIdx is the 1-based position of the measure within this part and serves as the
            // fallback measure number.
            int mIdx = 0;
            for (Element measure : partMeasures) {
                mIdx++;
                String declared = attr(measure, "number");
                if (declared == null) declared = "";
                declared = declared.trim();
                // Integer.MIN_VALUE marks a number that is missing or not an integer. E.g.
                // number="12a" on the third measure gives number 3 and marks the declaration as a
                // variant.
                int declNum = intOf(declared, Integer.MIN_VALUE);
                boolean numDeclared = (!declared.isEmpty() && declNum != Integer.MIN_VALUE);
                int number = numDeclared ? declNum : mIdx;

                // All attributes children are processed before any note, so a <divisions> change
                // anywhere in a measure applies to every note of that measure.
                for (Element attrs : children(measure, "attributes")) {
                    Element div = firstChild(attrs, "divisions");
                    if (div != null) {
                        int nv = intOf(textOf(div), partDivisions);
                        // A zero, negative or unparsable value keeps the previous divisions.
                        if (nv > 0) { partDivisions = nv; res.divisions = nv; }
                    }
                    Element key = firstChild(attrs, "key");
                    if (key != null) {
                        // Only the first valid fifths, and the mode given with it, is stored; a
                        // later key is only compared by fifths.
                        int fifths = intOf(textOf(firstChild(key, "fifths")), Integer.MIN_VALUE);
                        String modeStr = textOf(firstChild(key, "mode"));
                        if (fifths != Integer.MIN_VALUE) {
                            if (!firstKeySet) {
                                score.fifths = fifths;
                                if (!modeStr.isEmpty()) score.mode = modeStr;
                                firstKeySet = true;
                            } else if (fifths != score.fifths) {
                                res.keySigChanged = true;
                            }
                        }
                    }
                    Element time = firstChild(attrs, "time");
                    if (time != null) {
                        // Missing beats or beat-type default to 4. The first signature also
                        // replaces non-positive values with 4, while later ones are compared raw.
                        int b = intOf(textOf(firstChild(time, "beats")), 4);
                        int t = intOf(textOf(firstChild(time, "beat-type")), 4);
                        if (!firstTimeSet) {
                            score.beatsPerMeasure = b > 0 ? b : 4;
                            score.beatUnit = t > 0 ? t : 4;
                            firstTimeSet = true;
                        } else if (b != score.beatsPerMeasure || t != score.beatUnit) {
                            res.timeSigChanged = true;
                        }
                    }
                }

                // Looks for a multi-measure rest count: the first attributes block that yields an
                // element decides, and both a valid count and an empty one end the search.
                int multiRestCount = 0;
                String multiRestSource = "";
                for (Element attrs2 : children(measure, "attributes")) {
                    Element ms = firstChild(attrs2, "measure-style");
                    Element mrEl = firstChild(ms, "multiple-rest");
                    if (mrEl != null) multiRestSource = "measure-style";
                    else if (ms == null) {
                        Element fb = firstDescendant(measure, "multiple-rest");
                        if (fb != null) { mrEl = fb; multiRestSource = "measure-style(非标准位置)"; }
                    }
                    if (mrEl == null) continue;
                    int cnt = intOf(textOf(mrEl), Integer.MIN_VALUE);
                    // E.g. <multiple-rest>4</multiple-rest> gives 4; empty text, zero or a
                    // negative value falls through to the unspecified branch below.
                    if (cnt != Integer.MIN_VALUE && cnt >= 1) {
                        multiRestCount = cnt;
                        break;
                    }
                    multiRestCount = 0;
                    res.multiRestUnspecified++;
                    res.warnings.add("第 " + mIdx + " 个 <measure> 声明了 <multiple-rest> 却没给小节数"
                        + "（标签内容为空或不是正整数）⇒ **不猜**、按【不是多小节休止】处理，请人工核对纸面数字");
                    res.measureNumberTrace.add("part" + (pi + 1) + " 第" + mIdx
                        + "个 <measure>：<multiple-rest> 内容为空/非正整数 ⇒ 多小节休止小节数**未知**"
                        + "（不猜、不假定 2；multiRestCount 记 0，multiRestSource=measure-style-unspecified）");
                    multiRestSource = "measure-style-unspecified";
                    break;
                }
                // Counted once per <measure> element of each part, not per staff.
                if (multiRestCount > 0) res.multiRestPlaces++;

                // Each staff of the part gets its own Measure with identical metadata, so all
                // staves of a part keep the same measure count.
                Score.Measure[] mArr = new Score.Measure[staves + 1];
                for (int st = 1; st <= staves; st++) {
                    Score.Measure sm = new Score.Measure();
                    sm.number = number;
                    sm.numberDeclared = declared;
                    sm.numberFromDeclaration = numDeclared;
                    sm.numberDeclaredIsVariant = !declared.isEmpty() && !numDeclared;
                    sm.implicit = "yes".equalsIgnoreCase(attr(measure, "implicit"));
                    sm.index = mIdx;
                    sm.multiRestCount = multiRestCount;
                    sm.multiRestSource = multiRestSource;
                    sArr[st].measures.add(sm);
                    mArr[st] = sm;
                }

                // A missing number is traced only within the first four measures, while a
                // non-integer number is always traced; this keeps the trace short for files with
                // no numbers at all.
                if (declNum == Integer.MIN_VALUE) {
                    res.numberCounted++;
                    if (mIdx <= 4 || !declared.isEmpty())
                        res.measureNumberTrace.add("part" + (pi + 1) + " 第" + mIdx + "个 <measure>：" + (declared.isEmpty() ? "**没有 number 属性**" : ("number=\"" + declared + "\" 不是整数")) + " ⇒ 小节号回退为谱面顺序计数 " + mIdx + "（声明号原样保留在 numberDeclared）");
                } else res.numberDeclared++;

                // Staff 1 of the part stands for the measure, so implicit and variant counts are
                // not multiplied by the number of staves.
                Score.Measure grandM = mArr[1];
                if (grandM != null && grandM.implicit) res.numberImplicit++;
                if (grandM != null && grandM.numberDeclaredIsVariant) res.numberVariant++;
                if (multiRestCount > 0) {
                    res.multiRestBars += multiRestCount;
                    res.measureNumberTrace.add("part" + (pi + 1)
                        + " 声明号 " + number + "（第" + mIdx + "个 <measure>）：**多小节休止 " + multiRestCount + " 小节**"
                        + "（依据 " + multiRestSource + "，小节号原样保留）");
                }

                // Raw notes are gathered in document order, and their onsets come from a cursor
                // measured in quarter-note beats from the start of the measure.
                List<Raw> raws = new ArrayList<>();
                NodeList kids = measure.getChildNodes();
                int docIndex = 0;
                boolean started = false;
                // lastStartBeat holds the onset of the most recent non-chord note, which chord
                // members reuse.
                float cursor = 0f, lastStartBeat = 0f;
                for (int k = 0; k < kids.getLength(); k++) {
                    Node nd = kids.item(k);
                    if (nd.getNodeType() != Node.ELEMENT_NODE) continue;
                    Element el = (Element) nd;
                    String name = local(el);
                    // Tempo marks inside measures are also read, but they only take effect while
                    // no tempo has been found.
                    if ("sound".equals(name)) readTempo(attr(el, "tempo"), res);
                    else if ("direction".equals(name)) readDirection(el, res);
                    else if ("backup".equals(name)) {
                        // A backup is clamped so the cursor never goes negative; e.g. divisions 2,
                        // cursor 1.0 and backup 4 gives max(0, 1 - 2) = 0.
                        cursor = Math.max(0, cursor - beatsOf(el, partDivisions));
                    } else if ("forward".equals(name)) {
                        cursor += beatsOf(el, partDivisions);
                    } else if ("note".equals(name)) {
                        Raw r = readNote(el, partDivisions);
                        // A null result means a grace note, which takes no time and does not move
                        // the cursor.
                        if (r == null) { res.graceSkipped++; continue; }
                        // A chord member shares the previous onset and does not advance the
                        // cursor. E.g. a quarter C at 0 with chord E puts E at 0, and the cursor
                        // moves to 1 only once. A chord flag on the first note of a measure is
                        // treated as an ordinary note.
                        if (r.chord && started) r.startBeat = lastStartBeat;
                        else { lastStartBeat = cursor; cursor += r.beats; started = true; r.startBeat = lastStartBeat; }
                        r.docIndex = docIndex++;
                        // The staff number is clamped into the part's range, so values below 1 go
                        // to staff 1, and it is then shifted by the part's offset.
                        int sl = Math.max(1, Math.min(staves, r.staff));
                        r.staffGlobal = pm.staffOffset + sl;
                        raws.add(r);
                    }
                }

                // Sorted by global staff, then voice, then onset, with document order as the final
                // tiebreak. This keeps each voice's notes together in time order, which mergeTies
                // relies on when it scans forward.
                Collections.sort(raws, (a, b) -> {
                    if (a.staffGlobal != b.staffGlobal) return a.staffGlobal - b.staffGlobal;
                    if (a.voice != b.voice) return a.voice - b.voice;
                    if (a.startBeat != b.startBeat) return a.startBeat < b.startBeat ? -1 : 1;
                    return a.docIndex - b.docIndex;
                });

                for (Raw r : raws) {
                    // Converts the global staff back to the part-local index to pick the right
                    // Measure.
                    int sl = Math.max(1, Math.min(staves, r.staffGlobal - pm.staffOffset));
                    Score.Measure m = mArr[sl];
                    Score.Note n = new Score.Note();
                    n.rest = r.rest; n.restMeasure = r.restMeasure; n.step = r.step; n.octave = r.octave; n.alter = r.alter;
                    // Rests always carry midi 0.
                    n.midi = r.rest ? 0 : r.midi;
                    // n.staff is zero-based from the declared staff number, and layoutStaff is the
                    // global staff number.
                    n.type = r.type; n.dots = r.dots; n.voice = r.voice; n.staff = Math.max(0, r.staff - 1);
                    n.layoutStaff = r.staffGlobal;

                    n.tieStart = r.tieStart; n.tieStop = r.tieStop;
                    // Stored 1-based: a note at cursor 0 starts on beat 1.
                    n.startBeat = (r.startBeat) + 1f;
                    n.beatDuration = r.beats;
                    // Converts beats back to divisions, rounded; e.g. 0.5 beats at divisions 480
                    // gives 240.
                    n.duration = Math.round(n.beatDuration * partDivisions);
                    if (n.rest) res.restCount++;
                    res.keptNotes++;
                    if (!n.rest) res.keptSoundingNotes++;
                    int vnum = Math.max(1, n.voice);
                    voiceNumbers.add(vnum);
                    m.notes.add(n);
                }
            }
            // Measure count is taken from the first part; maxMeasureCount tracks the largest part.
            if (pi == 0) partMeasureCount = partMeasures.size();
            if (partMeasures.size() > maxMeasureCount) maxMeasureCount = partMeasures.size();
        }
        res.measureCount = partMeasureCount;
        if (partMeasureCount == 0) res.measureCount = maxMeasureCount;

        // Chained assignment sets both the Score and the report to the same total.
        score.staffCount = res.stavesTotal = Math.max(1, currentStaffGlobal);
        res.voiceCount = Math.max(1, voiceNumbers.size());
        score.voiceCount = res.voiceCount;

        res.multiStaff = (res.stavesTotal >= 2);
        res.multiVoice = (res.voiceCount >= 2);
        score.multiVoiceSameStaff = sameStaffMultiVoice(score);

        buildGroups(score, partMetas, groupSpans, groupSymbols);

        if (parts.size() > 1)
            res.warnings.add("该谱含 " + parts.size() + " 个 part（合奏 / 多谱表），已**全部解析**并合并到同一条小节时间轴上（共 "
                + res.stavesTotal + " 个谱表、" + res.voiceCount + " 个声部）");
        // The grand-staff warning is skipped when any existing warning already contains that key
        // text.
        if (res.multiStaff && !containsWarn(res, "大谱表"))
            res.warnings.add("该谱为**大谱表**（" + res.stavesTotal + " 个谱表），上下谱表的音已**全部保留**；改造前只取上谱表 ⇒ 下谱表的音会整段丢失");

        // Ties are merged per staff once all parts are read, so ties that cross measures are seen;
        // this happens before layout moves any notes.
        for (Score.Staff sg : score.staves) mergeTies(sg, res);
        if (res.graceSkipped > 0) res.warnings.add("已忽略 " + res.graceSkipped + " 个装饰音（不占时值）");
        if (res.tieMerged > 0) res.warnings.add("已合并 " + res.tieMerged
            + " 处连音线（tie），" + (res.tieMergedCrossMeasure > 0 ? ("其中跨小节 " + res.tieMergedCrossMeasure + " 处，") : "")
            + "不合并会被判成多音");
        if (res.timeSigChanged)
            res.warnings.add("该谱中途有拍号变化，谱面校验按第一个拍号 " + score.beatsPerMeasure + "/" + score.beatUnit + " 进行");
        if (res.keySigChanged)
            res.warnings.add("该谱中途有调号变化，本次只记录第一个调号");
        // With no tempo from any direction or sound, 80 BPM is used.
        if (!res.hasTempo) {
            score.bpm = 80;
            res.warnings.add("谱面未标注速度，默认 80 BPM（可在核对页/练习页调整）");
        }

        if (layout) {
            // When layout splits notes onto a lower staff, the staff totals and the multi-staff
            // flag are refreshed from the Score.
            GrandStaffLayout.Result li = GrandStaffLayout.apply(score);
            res.layoutInferred = li.split;
            res.inferredMovedNotes = li.movedToLower;
            if (li.split) { res.multiStaff = score.staffCount >= 2; res.stavesTotal = Math.max(res.stavesTotal, score.staffCount); }
        } else {
            // Without layout inference, each note's layoutStaff is the global number of the staff
            // it sits in, or 1 for a non-positive number.
            for (Score.Staff sg : score.staves) {
                int sl = sg.staffNumber > 0 ? sg.staffNumber : 1;
                for (Score.Measure m : sg.measures) for (Score.Note n : m.notes) n.layoutStaff = sl;
            }
        }

        // Undeclared clefs are filled before ClefRules runs, so the rules see a clef on every
        // staff.
        resolveClefs(score);
        ClefRules.Report clefRep = ClefRules.apply(score, fileName, res.clefSpecsByStaff);
        res.clefChecked = clefRep.triggered;
        res.clefRepairCount = clefRep.repairCount;
        res.clefSummary = clefRep.summary;
        res.clefTrace.addAll(clefRep.trace);
        res.clefUserNotices.addAll(clefRep.userNotices);
        // Final spec per staff: the first adopted ClefRules row with a non-empty target for that
        // staff wins, else the declared spec, else the spec derived from the legacy index.
        for (Score.Staff sg : score.staves) {
            if (sg == null) continue;
            int no = sg.staffNumber > 0 ? sg.staffNumber : 1;
            String fin = res.clefSpecsByStaff.get(no);
            String adopted = null;
            for (int i = 0; i < clefRep.rows.size(); i++) {
                ClefRules.Row rr = clefRep.rows.get(i);
                if (rr.staffNumber == no && rr.adopted && !rr.targetSpec.isEmpty()) { adopted = rr.targetSpec; break; }
            }
            if (adopted != null) fin = adopted;
            if (fin == null) fin = ClefSpec.ofLegacyIndex(sg.clef).canonical();
            res.clefFinalSpecsByStaff.put(no, fin);
        }
        // Clef findings become warnings only when there were repairs or notices; rows judged
        // normal or with an empty target are left out.
        if (clefRep.repairCount > 0 || !clefRep.userNotices.isEmpty()) {
            res.warnings.add(clefRep.summary);
            res.warnings.addAll(clefRep.userNotices);
            for (int i = 0; i < clefRep.rows.size(); i++) {
                ClefRules.Row rr = clefRep.rows.get(i);
                if ("正常".equals(rr.judgement)) continue;
                if (rr.targetSpec.isEmpty()) continue;
                res.warnings.add(rr.traceLine());
            }
        }

        // Order matters: annotateRestRuns builds its ranges from displayNumber, which
        // annotateMeasureNumbers sets.
        annotateMultiRests(score, res);
        annotateMeasureNumbers(score, res);
        annotateRestRuns(score, res);

        if (!res.measureNumberTrace.isEmpty()) score.measureNumberTrace.addAll(res.measureNumberTrace);

        {
            // Numbers notes consecutively across staves, measures and notes in list order, after
            // tie merging and layout have removed or moved notes.
            int globalIndex = 0;
            for (Score.Staff sg : score.staves)
                for (Score.Measure m : sg.measures)
                    for (Score.Note n : m.notes) n.globalIndex = globalIndex++;
        }
        res.notesPerStaff.clear();
        for (Score.Staff sg : score.staves) {
            int noteCount = 0;
            for (Score.Measure m : sg.measures) noteCount += m.notes.size();
            res.notesPerStaff.add(noteCount);
        }

        // Warnings are copied last, so every warning added above reaches the Score.
        for (String w : res.warnings) score.warnings.add(w);
        return res;
    }

    /**
     * Sets displayNumber and numberSource on every measure, builds the CSV from the first staff,
     * and raises musicalMeasureCount to the largest per-staff total of measures plus the extra
     * bars that Score.extraBarsOf reports.
     */
    private static void annotateMeasureNumbers(Score score, Parsed res) {
        StringBuilder csv = new StringBuilder();
        for (int si = 0; si < score.staves.size(); si++) {
            Score.Staff sg = score.staves.get(si);
            if (sg == null) continue;
            List<Score.Measure> ms = sg.measures;
            int idx = 0;
            while (idx < ms.size()) {
                Score.Measure m = ms.get(idx);
                idx++;
                // Measures whose index is unset fall back to their 1-based position in the staff.
                if (m.index <= 0) m.index = idx;
                if (m.numberFromDeclaration) {
                    m.displayNumber = m.number;
                    // A declared number below 1 is labelled declared-zero but still shown;
                    // measures without a usable declaration show 0.
                    m.numberSource = m.number >= 1 ? "declared" : "declared-zero";
                } else {
                    m.displayNumber = 0;
                    m.numberSource = "unnumbered";
                }
                if (si == 0) {
                    if (csv.length() > 0) csv.append(",");
                    csv.append(m.numberDeclared.isEmpty() ? "(无number→计数" + m.number + ")" : m.numberDeclared);
                }
            }
        }
        res.measureNumbersCsv = csv.toString();
        res.musicalMeasureCount = res.measureCount;
        for (Score.Staff sg : score.staves) {
            if (sg == null) continue;
            List<Score.Measure> ms = sg.measures;
            int unitCount = ms.size();
            // Each measure counts as one unit plus any extra bars, so the total can exceed the
            // number of <measure> elements.
            for (int i = 0; i < ms.size(); i++) unitCount += Score.extraBarsOf(ms.get(i));
            if (unitCount > res.musicalMeasureCount) res.musicalMeasureCount = unitCount;
        }
        if (res.numberCounted > 0)
            res.measureNumberTrace.add("小节号来源汇总：" + res.numberDeclared
                + " 个小节用了**谱面声明号**，" + res.numberCounted
                + " 个小节**没有可用声明** ⇒ 退回谱面顺序计数（可在此核对）");
    }

    /**
     * For each declared N-bar rest, works out how many bars the timeline adds beyond the declaring
     * measure and compares the expected next number with the next declared one. E.g. N=4 followed
     * by two rest bars and then music gives present=2 and credit=1.
     */
    private static void annotateMultiRests(Score score, Parsed res) {
        Set<String> conflictKeys = new LinkedHashSet<>();
        float barQuarters = MeterMath.quarterPerBar(score.beatsPerMeasure, score.beatUnit);
        Set<String> creditKeys = new LinkedHashSet<>();
        for (Score.Staff sg : score.staves) {
            if (sg == null) continue;
            List<Score.Measure> ms = sg.measures;
            for (int i = 0; i < ms.size(); i++) {
                Score.Measure m = ms.get(i);
                if (m.multiRestCount <= 0) continue;
                int next = i + 1;
                // rest bars already written out after the declaration are not counted twice
                int present = 0;
                // Counts up to N-1 rest bars written out right after the declaration; a bar that
                // itself declares a multi-rest also counts as a rest bar.
                for (int j = next; j < ms.size() && present < m.multiRestCount - 1
                        && isRestBar(ms.get(j), barQuarters); present++, j++) {}
                int credit = Math.max(0, m.multiRestCount - 1 - present);
                m.multiRestCreditBars = credit;
                // The trace is written only when credit differs from N-1, and creditKeys stops
                // every staff of the same part from repeating it.
                if (credit != m.multiRestCount - 1 && creditKeys.add(sg.partIndex + "#" + m.number)) {
                    res.measureNumberTrace.add("part" + (sg.partIndex + 1) + " 声明号 " + m.number
                        + "：多小节休止声明 N=" + m.multiRestCount + "，其后紧随 " + present
                        + " 个**实存**的休止小节 ⇒ 时间轴只多占 " + credit
                        + " 小节（不是 N−1=" + (m.multiRestCount - 1) + "），避免双重计时");
                }
                // E.g. measure 10 with credit 3 expects 14; if the next declared number is 11, a
                // conflict with a shift of 3 is reported.
                int expected = m.number + 1 + credit;
                m.multiRestExpectedNextNumber = expected;
                int observed = Integer.MIN_VALUE;
                // The next measure with a declared number is used; if none exists, observed stays
                // MIN_VALUE and no check is made.
                for (int j = next; j < ms.size(); j++) {
                    Score.Measure nm = ms.get(j);
                    if (nm != null && nm.numberFromDeclaration) { observed = nm.number; break; }
                }
                m.multiRestObservedNextNumber = observed;
                if (observed != Integer.MIN_VALUE && observed != expected) {
                    m.multiRestNumberConflict = true;
                    // The conflict counter is kept unique per part and declared number, so staves
                    // of one part are counted once.
                    if (conflictKeys.add(sg.partIndex + "#" + m.number)) res.multiRestNumberConflicts++;
                    res.measureNumberTrace.add("part" + (sg.partIndex + 1) + " 声明号 " + m.number
                        + " 声明了多小节休止 " + m.multiRestCount + " 小节（时间轴多占 " + credit
                        + " 小节）⇒ 文件里下一个小节应为 " + expected + "，但写的是 " + observed
                        + " ⇒ **纸面印号会整体错开 " + Math.max(0, expected - observed)
                        + "**（本层不改号，只上报）");
                }
            }
        }
        if (res.multiRestPlaces > 0)
            res.warnings.add("谱面有 " + res.multiRestPlaces + " 处多小节休止（共覆盖 " + res.multiRestBars
                + " 小节），已按 `<multiple-rest>` **声明**读出并原样保留（multiRestCount）；小节数、小节号均未改动");
        if (res.multiRestNumberConflicts > 0)
            res.warnings.add("其中 " + res.multiRestNumberConflicts
                + " 处多小节休止与文件里后续声明号**自相矛盾**（声明覆盖 N 小节，下一小节却只 +1）⇒ 纸面印号与 App 显示号会整体差 (N−1)；本层**只上报、不改号**（服务端 expand 规范化会在源头补齐，见 README §小节号来源）");
    }

    /**
     * Finds maximal runs of two or more consecutive rest bars per staff and records each run with
     * its kind and its displayNumber range, leaving the measures unchanged.
     */
    private static void annotateRestRuns(Score score, Parsed res) {
        float barQuarters = MeterMath.quarterPerBar(score.beatsPerMeasure, score.beatUnit);
        for (Score.Staff sg : score.staves) {
            if (sg == null) continue;
            List<Score.Measure> ms = sg.measures;
            int i = 0;
            while (i < ms.size()) {
                if (!isRestBar(ms.get(i), barQuarters)) { i++; continue; }
                int end = i;
                while (end < ms.size() && isRestBar(ms.get(end), barQuarters)) end++;
                int len = end - i;
                if (len >= 2) {
                    boolean hasMultiRest = false;
                    boolean allWholeRests = true;
                    for (int j = i; j < end; j++) {
                        Score.Measure m = ms.get(j);
                        if (m.multiRestCount > 0) hasMultiRest = true;
                        if (!hasDeclaredWholeMeasureRest(m)) allWholeRests = false;
                    }
                    // A run containing a multi-rest declaration is labelled first; otherwise it is
                    // labelled by whether every bar holds a declared whole-measure rest.
                    String kind = hasMultiRest
                        ? "含 <multiple-rest> 声明（该处是**真多小节休止**）"
                        : allWholeRests
                        ? "全部为 <rest measure=\"yes\"/> 整小节休止（无多小节休止声明）"
                        : "空小节 / 整小节休止（无多小节休止声明）";
                    String range = "声明号 " + ms.get(i).displayNumber + ".." + ms.get(end - 1).displayNumber;
                    String head = "谱表" + sg.staffNumber + " " + range + "（" + len + " 小节，" + kind + "）";
                    res.restRuns.add(head + "：**未合并**");
                    score.restRuns.add(head
                        + "：**未合并**（连续空小节 ≠ 多小节休止：真多小节休止必然带<multiple-rest> 声明，本串没有声明 ⇒ 与 "
                        + len + " 个独立休止小节同形，按原则⑩不猜；合并会丢掉 "
                        + (len - 1) + " 个小节的维度，按原则⑨不许）");
                }
                i = end;
            }
        }
        if (!res.restRuns.isEmpty())
            res.warnings.add("检测到 " + res.restRuns.size()
                + " 处'连续空/整小节休止'小节串（明细见 Score.restRuns）：谱面**没有** <multiple-rest> 声明 ⇒ 按原则⑩**不合并、不改小节号**（连续空小节 ≠ 多小节休止，判据见 README）");
    }

    /**
     * True for a multi-rest measure, an empty measure, a measure with a declared whole-measure
     * rest, or rests filling the bar within 0.01. E.g. with barQuarters 4.0, two half rests sum to
     * 4.0 ≥ 3.99. Any sounding note makes it false.
     */
    private static boolean isRestBar(Score.Measure m, float barQuarters) {
        if (m == null) return false;
        if (m.multiRestCount > 0) return true;
        if (m.notes.isEmpty()) return true;
        float total = 0f;
        for (Score.Note n : m.notes) {
            if (!n.rest) return false;
            total += n.beatDuration;
        }
        if (hasDeclaredWholeMeasureRest(m)) return true;
        return total >= barQuarters - 0.01f;
    }

    /**
     * Plain substring match over the warnings collected so far.
     */
    private static boolean containsWarn(Parsed res, String key) {
        for (String w : res.warnings) if (w.contains(key)) return true;
        return false;
    }

    /**
     * True when any single staff holds two or more distinct voices, with voice 0 or below counted
     * as 1.
     */
    private static boolean sameStaffMultiVoice(Score score) {
        for (Score.Staff sg : score.staves) {
            Set<Integer> voices = new LinkedHashSet<>();
            for (Score.Measure m : sg.measures)
                for (Score.Note n : m.notes) voices.add(n.voice > 0 ? n.voice : 1);
            if (voices.size() >= 2) return true;
        }
        return false;
    }

    /**
     * Merges tied notes one pair per pass: the first tie-start note whose matching tie-stop is
     * found absorbs it, and the scan restarts because removal shifts list indexes. The guard caps
     * the number of passes at 10000.
     */
    private static void mergeTies(Score.Staff sg, Parsed res) {
        boolean changed = true;
        int guard = 0;
        while (changed && guard++ < 10000) {
            changed = false;
            int lastSt = sg.measures.size() - 1;
            outer:
            for (int si = 0; si <= lastSt; si++) {
                Score.Measure m = sg.measures.get(si);
                for (int ni = 0; ni < m.notes.size(); ni++) {
                    Score.Note n = m.notes.get(ni);
                    if (n.rest || !n.tieStart) continue;
                    Score.Note nx = null;
                    Score.Measure nxm = null;
                    int nxi = -1;
                    float onset = -1f;
                    // Only the nearest later onset in the same voice is searched. Once an onset is
                    // fixed, the inner loop breaks at the next onset and the outer loop stops, so
                    // a tie never skips over an intervening note.
                    for (int sj = si; sj <= lastSt && nx == null && onset < 0; sj++) {
                        Score.Measure cm = sg.measures.get(sj);
                        int from = (sj == si) ? ni + 1 : 0;
                        for (int q = from; q < cm.notes.size(); q++) {
                            Score.Note c2 = cm.notes.get(q);
                            if (c2.rest || c2.voice != n.voice) continue;
                            // Chord-mates at the same onset in the same measure are skipped, so a
                            // note is never merged with its own chord.
                            if (sj == si && c2.startBeat == n.startBeat) continue;
                            if (onset >= 0 && c2.startBeat != onset) break;
                            onset = c2.startBeat;
                            if (c2.midi != n.midi) continue;
                            nx = c2; nxm = cm; nxi = q; break;
                        }
                    }
                    if (nx == null || !nx.tieStop || nx.midi != n.midi) continue;
                    // E.g. a tie-start C4 quarter in one bar and a tie-stop C4 half in the next
                    // become one 3-beat note, counted as a cross-measure merge. Inheriting
                    // nx.tieStart lets a chain keep merging on the next pass.
                    n.beatDuration += nx.beatDuration;
                    n.duration += nx.duration;
                    n.tieStart = nx.tieStart;
                    nxm.notes.remove(nxi);
                    res.tieMerged++;
                    if (nxm != m) res.tieMergedCrossMeasure++;
                    changed = true;
                    break outer;
                }
            }
        }
    }

    /**
     * The staff whose global number is 1 gets clef 0 if its clef was undeclared, and its clef is
     * copied to every other undeclared staff; with no staff 1, 0 is used.
     */
    private static void resolveClefs(Score score) {
        if (score == null || score.staves == null || score.staves.isEmpty()) return;
        int bottomClef = -1;
        for (int i = 0; i < score.staves.size(); i++) {
            Score.Staff s = score.staves.get(i);
            if (s != null && s.staffNumber == 1) {
                if (!s.clefDeclared) s.clef = 0;
                bottomClef = s.clef;
            }
        }
        if (bottomClef < 0) bottomClef = 0;
        for (int i = 0; i < score.staves.size(); i++) {
            Score.Staff s = score.staves.get(i);
            if (s == null) continue;
            if (!s.clefDeclared && s.staffNumber != 1) s.clef = bottomClef;
        }
    }

    /**
     * Places one part within the global staff numbering: index is its position among <part>
     * elements and staffOffset its first global staff minus 1.
     */
    public static final class PartMeta {
        int index = 0;
        String id = "";
        String name = "";
        int stavesCount = 1;
        int staffOffset = 0;

        private PartMeta() {}
    }

    /**
     * A note as read from XML, before it is placed in a Score.Measure; beats are in quarter-note
     * units and startBeat is a 0-based offset within the measure.
     */
    public static final class Raw {
        boolean rest;
        boolean restMeasure;
        /**
         * midi stays 0 for rests and for notes without <pitch>, and step stays empty.
         */
        String step = ""; int octave = 4, alter = 0, midi;
        String type = "quarter"; int dots = 0;
        boolean chord, tieStart, tieStop;
        float startBeat, beats;
        int voice = 1, staff = 1, staffGlobal = 1, docIndex = 0;

        private Raw() {}
    }

    /**
     * Returns null for grace notes. Otherwise beats come from <duration>/divisions; e.g. divisions
     * 4 and duration 6 give 1.5. A missing, zero or negative duration falls back to type and dots.
     * Ties are read from both <tie> and <notations><tied>.
     */
    private static Raw readNote(Element el, int div) {
        if (firstChild(el, "grace") != null) return null;
        Raw r = new Raw();
        r.rest = firstChild(el, "rest") != null;
        Element restEl = firstChild(el, "rest");
        r.restMeasure = restEl != null && "yes".equalsIgnoreCase(attr(restEl, "measure"));
        r.chord = firstChild(el, "chord") != null;
        Element pitch = firstChild(el, "pitch");
        if (pitch != null && !r.rest) {
            r.step = textOf(firstChild(pitch, "step"));
            r.octave = intOf(textOf(firstChild(pitch, "octave")), 4);
            // alter must be an integer; a fractional alter fails intOf and becomes 0.
            r.alter = intOf(textOf(firstChild(pitch, "alter")), 0);
            r.midi = noteToMidi(r.step, r.octave, r.alter);
        }
        r.type = textOf(firstChild(el, "type"));
        if (r.type.isEmpty()) r.type = "quarter";
        r.dots = children(el, "dot").size();
        r.voice = intOf(textOf(firstChild(el, "voice")), 1);
        r.staff = intOf(textOf(firstChild(el, "staff")), 1);
        Element durEl = firstChild(el, "duration");
        r.beats = 0f;
        if (durEl != null) {
            int dv = intOf(textOf(durEl), -1);
            if (dv >= 0) r.beats = dv / (float) Math.max(1, div);
        }
        if (r.beats <= 0f) r.beats = beatsFromType(r.type, r.dots);
        for (Element tie : children(el, "tie")) {
            String ty = attr(tie, "type");
            if ("start".equals(ty)) r.tieStart = true;
            if ("stop".equals(ty)) r.tieStop = true;
        }
        for (Element no : children(el, "notations"))
            for (Element tied : children(no, "tied")) {
                String ty = attr(tied, "type");
                if ("start".equals(ty)) r.tieStart = true;
                if ("stop".equals(ty)) r.tieStop = true;
            }
        return r;
    }

    /**
     * A missing or unknown type counts as one beat, and each dot adds half of the previous
     * addition; e.g. half with two dots gives 2 + 1 + 0.5 = 3.5.
     */
    public static float beatsFromType(String type, int dots) {
        Float base = TYPE_BEATS.get(type == null ? "" : type.trim());
        float total = base == null ? 1f : base;
        float add = total;
        for (int i = 0; i < dots; i++) {
            add /= 2f;
            total += add;
        }
        return total;
    }

    /**
     * Returns 0 when <duration> is missing or invalid, so such a backup or forward leaves the
     * cursor where it is.
     */
    private static float beatsOf(Element el, int div) {
        Element durEl = firstChild(el, "duration");
        int d = Math.max(1, div);
        if (durEl != null) {
            int dv = intOf(textOf(durEl), -1);
            if (dv >= 0) return dv / (float) d;
        }
        return 0f;
    }

    /**
     * Computes (octave + 1) * 12 + semitone + alter, so C4 gives 60 and F#3 gives 4*12 + 5 + 1 =
     * 54. Only the first character of step is read, case-sensitively; an empty or unknown step
     * returns 60.
     */
    public static int noteToMidi(String step, int octave, int alter) {
        int[] semitones = {0, 2, 4, 5, 7, 9, 11};
        if (step == null || step.isEmpty()) return 60;
        int idx = "CDEFGAB".indexOf(step.charAt(0));
        if (idx < 0) return 60;
        return (octave + 1) * 12 + semitones[idx] + alter;
    }

    /**
     * The first per-minute anywhere inside the direction is tried first, then each sound child's
     * tempo; each only takes effect while no tempo is set.
     */
    private static void readDirection(Element dir, Parsed res) {
        if (!res.hasTempo) {
            Element pm = firstDescendant(dir, "per-minute");
            if (pm != null) {
                int v = intOf(textOf(pm), Integer.MIN_VALUE);
                if (v != Integer.MIN_VALUE && v > 0) { res.score.bpm = v; res.hasTempo = true; }
            }
        }
        for (Element s : children(dir, "sound")) readTempo(attr(s, "tempo"), res);
    }

    /**
     * The tempo must parse as an integer, so a value like 120.5 is ignored.
     */
    private static void readTempo(String tempoStr, Parsed res) {
        int v = intOf(tempoStr, Integer.MIN_VALUE);
        if (!res.hasTempo && v != Integer.MIN_VALUE && v > 0) { res.score.bpm = v; res.hasTempo = true; }
    }

    /**
     * Maps each score-part id to its trimmed part-name; a repeated id keeps the last name, and
     * parts without an id are left out.
     */
    private static Map<String, String> readPartNames(Element partList) {
        Map<String, String> names = new LinkedHashMap<>();
        for (Element sp : children(partList, "score-part")) {
            String id = attr(sp, "id");
            if (id != null && !id.isEmpty()) names.put(id, textOf(firstChild(sp, "part-name")));
        }
        return names;
    }

    /**
     * Walks part-list children in order while partIdx counts the score-parts seen. A start records
     * the index of the next part, and a stop closes the span at the last part seen. E.g. start,
     * P1, P2, stop gives span [0,1].
     */
    private static void readPartGroups(Element partList, List<int[]> spans, List<String> symbols) {
        if (partList == null) return;
        Map<String, Integer> openAt = new LinkedHashMap<>();
        Map<String, String> openSym = new LinkedHashMap<>();
        int partIdx = -1;
        NodeList kids = partList.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node nd = kids.item(i);
            if (nd.getNodeType() != Node.ELEMENT_NODE) continue;
            Element el = (Element) nd;
            String nm = local(el);
            if ("score-part".equals(nm)) { partIdx++; }
            else if ("part-group".equals(nm)) {
                String type = attr(el, "type"), num = attr(el, "number");
                // Groups are keyed by number, default "1"; a stop with no open start is ignored,
                // and a start that is never stopped is dropped.
                if (num == null || num.isEmpty()) num = "1";
                if ("start".equals(type)) {
                    openAt.put(num, partIdx + 1);
                    String sym = textOf(firstChild(el, "group-symbol"));
                    openSym.put(num, sym.isEmpty() ? "bracket" : sym);
                } else if ("stop".equals(type)) {
                    Integer st = openAt.remove(num);
                    String sym = openSym.remove(num);
                    if (st != null) {
                        // min and max keep the span ordered even when no score-part lies between
                        // start and stop.
                        int a = st, b = partIdx;
                        spans.add(new int[]{Math.min(a, b), Math.max(a, b)});
                        symbols.add(sym != null ? sym : "bracket");
                    }
                }
            }
        }
    }

    /**
     * Converts part-index spans into global staff ranges through each PartMeta, keeping only
     * groups that cover two or more staves. Without any group, a single multi-staff part gets a
     * brace over all staves and several parts get a bracket.
     */
    private static void buildGroups(Score score, List<PartMeta> parts,
            List<int[]> spans, List<String> symbols) {
        score.groups.clear();
        if (score.staffCount < 2) return;
        for (int gi = 0; gi < spans.size(); gi++) {
            int[] sp = spans.get(gi);
            int first = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
            for (PartMeta p : parts) {
                // Spans are matched against PartMeta.index, the position among <part> elements;
                // parts skipped for having no measures have no PartMeta and add no staves.
                if (p.index < sp[0] || p.index > sp[1]) continue;
                int a = p.staffOffset + 1, b = p.staffOffset + p.stavesCount;
                if (a < first) first = a;
                if (b > last) last = b;
            }
            if (last < first || last - first < 1) continue;
            Score.StaffGroup sg = new Score.StaffGroup(first, last, symbols.get(gi));
            sg.name = "";
            score.groups.add(sg);
        }
        if (score.groups.isEmpty()) {
            if (score.partCount == 1 && score.staffCount >= 2)
                score.groups.add(new Score.StaffGroup(1, score.staffCount, "brace"));
            else if (score.partCount >= 2)
                score.groups.add(new Score.StaffGroup(1, score.staffCount, "bracket"));
        }
    }

    /**
     * Parses without namespaces or validation, turns off external entity loading, and makes the
     * resolver return empty input for any external reference. Parsers that reject a feature just
     * skip it, and any parse failure becomes a MusicXmlException.
     */
    private static Document buildDoc(String xml) throws MusicXmlException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setValidating(false);
            try { f.setFeature("http://xml.org/sax/features/external-general-entities", false); } catch (Throwable ignore) {}
            try { f.setFeature("http://xml.org/sax/features/external-parameter-entities", false); } catch (Throwable ignore) {}
            try { f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); } catch (Throwable ignore) {}
            try { f.setExpandEntityReferences(false); } catch (Throwable ignore) {}
            DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver((pub, sys) -> new InputSource(new StringReader("")));
            return b.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new MusicXmlException("XML 解析失败：" + shortMsg(e));
        }
    }

    /**
     * Falls back to the exception's class name when it has no message, and cuts the text to 160
     * characters.
     */
    private static String shortMsg(Exception e) {
        String m = e.getMessage();
        if (m == null || m.isEmpty()) m = e.getClass().getSimpleName();
        return m.length() > 160 ? m.substring(0, 160) : m;
    }

    /**
     * Parsing is namespace-unaware, so getLocalName is usually null and the prefix is stripped
     * from the node name; e.g. mx:note gives note.
     */
    public static String local(Node n) {
        if (n == null) return "";
        String ln = n.getLocalName();
        if (ln != null && !ln.isEmpty()) return ln;
        String nn = n.getNodeName();
        if (nn == null) return "";
        int i = nn.indexOf(':');
        return i >= 0 ? nn.substring(i + 1) : nn;
    }

    /**
     * DOM returns an empty string for a missing attribute; a null element also gives an empty
     * string.
     */
    public static String attr(Element el, String name) {
        if (el == null) return "";
        String v = el.getAttribute(name);
        return v != null ? v : "";
    }

    /**
     * Returns the trimmed text of the element and all its descendants, or an empty string for
     * null.
     */
    public static String textOf(Element el) {
        if (el == null) return "";
        String t = el.getTextContent();
        return t != null ? t.trim() : "";
    }

    /**
     * Trims, then parses a plain integer; null, decimals or any other text give def.
     */
    public static int intOf(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Direct element children only, matched by local name; a null parent gives an empty list.
     */
    public static List<Element> children(Element el, String name) {
        List<Element> out = new ArrayList<>();
        if (el == null) return out;
        NodeList kids = el.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node nd = kids.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && name.equals(local(nd))) out.add((Element) nd);
        }
        return out;
    }

    public static Element firstChild(Element el, String name) {
        if (el == null) return null;
        NodeList kids = el.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node nd = kids.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && name.equals(local(nd))) return (Element) nd;
        }
        return null;
    }

    /**
     * Searches descendants in document order, not the element itself, and returns the first one
     * whose local name matches.
     */
    public static Element firstDescendant(Element el, String name) {
        if (el == null) return null;
        NodeList all = el.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node nd = all.item(i);
            if (name.equals(local(nd))) return (Element) nd;
        }
        return null;
    }

    /**
     * Returns the largest integer value among matching descendants, or floor if none exceeds it;
     * non-integer text is ignored.
     */
    private static int maxDescendantInt(Element el, String name, int floor) {
        if (el == null) return floor;
        NodeList all = el.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node nd = all.item(i);
            if (name.equals(local(nd))) {
                int v = intOf(textOf((Element) nd), Integer.MIN_VALUE);
                if (v != Integer.MIN_VALUE && v > floor) floor = v;
            }
        }
        return floor;
    }

    /**
     * True when any note in the measure is a rest marked measure="yes".
     */
    private static boolean hasDeclaredWholeMeasureRest(Score.Measure m) {
        if (m == null) return false;
        for (Score.Note n : m.notes) if (n.restMeasure) return true;
        return false;
    }

}
