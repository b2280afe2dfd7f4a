/*
 * Checks and repairs bar conservation for lists of ComparisonEngine.ReferenceNote, spells MIDI
 * pitches in a key, and inserts or deletes notes, always by changing the caller's list in place.
 * Relayout snaps durations and starts to a 0.25 quarter-beat grid and pushes notes that would
 * cross a barline into the next bar. Gap filling then adds rests into holes and bar tails, and
 * timeline resync derives startBeat and startMsMs from bar and beatPos. Sheet variants split notes
 * into rows by rowKey, process each row alone and merge them with a stable sort. Edits resolve a
 * placement, shift or shrink row neighbours, add the note, then relayout, fill and relayout.
 */
package com.alsanex.v2.engine;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 小节守恒、调性拼写与插删音工具（纯 Java，不依赖 Android UI）。
 *
 * 行 = 谱表 staff + 声部 voice（rowKey = staff*1000+voice）；多行时逐行核对守恒、逐行补休止符，
 * 单行时行为与单声部一致。
 */
public final class BarConservation {

    /** 拍位/时值比较容差。 */
    public static final float EPS = 0.001f;
    /** 细网格单位（四分拍）。 */
    public static final float FINE_GRID = 0.25f;
    /**
     * 末小节短拍是否允许。
     * true=末小节不足不算违规、也不自动补齐，false=要求每小节都守恒。
     */
    public static boolean LAST_BAR_SHORT_OK = true;
    /** 休止符的 midi 值。 */
    public static final int REST_MIDI = -1;
    /** 锚点搜索方向：插点左侧同小节 / 右侧同小节 / 之前的小节。 */
    private static final int SIDE_LEFT = 1;
    /**
     * These side codes are only compared for equality in nearestIdx and nearer; any value other
     * than SIDE_LEFT or SIDE_RIGHT is treated as the earlier-bars search.
     */
    private static final int SIDE_PREV = 3;
    private static final int SIDE_RIGHT = 2;
    /** 未设置（用于 declaredStaff/declaredVoice/declaredClef 的「未声明」哨兵）。 */
    public static final int UNSET = Integer.MIN_VALUE;
    /** 放置来源：DECLARED=显式入参 / LEFT_IN_BAR=插点左侧同小节 / RIGHT_IN_BAR=右侧 / PREV_IN_SCORE=之前小节 / FALLBACK=无锚点。 */
    public static final String SRC_DECLARED = "DECLARED";
    /**
     * InsertPlacement.fallback is true only when its source equals SRC_FALLBACK, so these tags
     * must stay distinct strings.
     */
    public static final String SRC_LEFT_IN_BAR = "LEFT_IN_BAR";
    public static final String SRC_RIGHT_IN_BAR = "RIGHT_IN_BAR";
    public static final String SRC_PREV_IN_SCORE = "PREV_IN_SCORE";
    public static final String SRC_FALLBACK = "FALLBACK";

    /**
     * Rest lengths in quarter beats, tried from largest to smallest by splitRest; the first one
     * not exceeding what remains is taken, so 2.75 splits into 2, 0.5 and then a 0.25 tail.
     */
    private static final float[] REST_VALUES = new float[]{4f, 3f, 2f, 1.5f, 1f, 0.5f, 0.25f};
    /**
     * Letter indices into "CDEFGAB" that keyAlterByLetter marks as sharp, taken in this order;
     * fifths = 2 marks the first two entries, indices 3 and 0, which are F and C.
     */
    private static final int[] SHARP_LETTERS = new int[]{3, 0, 4, 1, 5, 2, 6};
    /**
     * Flat counterpart of the table above: fifths = -2 marks indices 6 and 2, which are B and E.
     */
    private static final int[] FLAT_LETTERS = new int[]{6, 2, 5, 1, 4, 0, 3};
    /**
     * spell only uses these names to test whether a pitch class is a black key by looking for '#';
     * the names themselves never reach a Spelling.
     */
    private static final String[] PC_NAMES = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * Letter index for each pitch class when no sharp or flat choice applies; a black key maps to
     * the letter below it, so pitch class 6 gives 3 (F).
     */
    private static final int[] WHITE_LETTER = new int[]{0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    /**
     * Pitch class of each natural letter; spell uses it to check a preferred spelling, and
     * midiOfNoteName uses it as the base pitch before accidentals.
     */
    private static final int[] WHITE_PC = new int[]{0, 2, 4, 5, 7, 9, 11};
    private static final String[] SOLFEGE = new String[]{"do", "re", "mi", "fa", "so", "la", "si"};

    /** 最近一次插入的放置结果与兜底次数（供调试追踪）。 */
    private static volatile InsertPlacement LAST_INSERT_PLACEMENT = null;
    /**
     * Updated on every resolveInsertPlacement call and read by lastInsertPlacement,
     * lastInsertWasFallback and insertFallbackCount; both values are shared by all callers in the
     * process until resetInsertTrace clears them.
     */
    private static volatile int INSERT_FALLBACK_COUNT = 0;

    /**
     * Result of spell. letter indexes "CDEFGAB" and is -1 when invalid, alter is -1, 0 or 1, and
     * stepIndex = octave*7+letter, so it rises by one per staff line or space. accidentalGlyph is
     * set only when alter differs from what the key gives that letter, while name always shows
     * sharps and flats, plus a natural when the key would alter the letter.
     */
    public static final class Spelling {
        public final int midi;
        public final int fifths;
        public final int declaredAlter;
        public final boolean valid;
        public final int letter;
        public final int alter;
        public final int octave;
        public final int stepIndex;
        public final boolean naturalNeeded;
        public final char accidentalGlyph;
        public final String name;
        public final String solfege;

        private Spelling(int midi, int fifths, int declaredAlter, boolean valid, int letter, int alter, int octave, int stepIndex, boolean naturalNeeded, char accidentalGlyph, String name, String solfege) {
            this.midi = midi;
            this.fifths = fifths;
            this.declaredAlter = declaredAlter;
            this.valid = valid;
            this.letter = letter;
            this.alter = alter;
            this.octave = octave;
            this.stepIndex = stepIndex;
            this.naturalNeeded = naturalNeeded;
            this.accidentalGlyph = accidentalGlyph;
            this.name = name;
            this.solfege = solfege;
        }

        /** 最后一个参数不参与拼写结果。 */
        public Spelling(int midi, int fifths, int declaredAlter, boolean valid, int letter, int alter, int octave, int stepIndex, boolean naturalNeeded, char accidentalGlyph, String name, String solfege, int ignored) {
            // Delegates to the private constructor; the extra int is dropped.
            this(midi, fifths, declaredAlter, valid, letter, alter, octave, stepIndex, naturalNeeded, accidentalGlyph, name, solfege);
        }

        /**
         * True only when spell found that the key signature does not already supply the note's
         * alteration.
         */
        public boolean hasGlyph() { return accidentalGlyph != '\0'; }
        /**
         * An out-of-range letter, such as the -1 of an invalid spelling, gives '\0' instead of
         * throwing.
         */
        public char letterChar() { return (letter < 0 || letter > 6) ? '\0' : "CDEFGAB".charAt(letter); }
        /**
         * Unlike accidentalGlyph this ignores the key signature for sharps and flats: C♯ in a key
         * that already sharps C still returns '♯' here.
         */
        public char nameAccidental() {
            if (alter > 0) return '♯';
            if (alter < 0) return '♭';
            return naturalNeeded ? '♮' : '\0';
        }
        @Override public String toString() {
            if (!valid) return "Spelling(无效 midi=" + midi + ")";
            return "Spelling(" + name + " letter=" + letter + " alter=" + alter + " step=" + stepIndex + " glyph=" + (accidentalGlyph == 0 ? "-" : String.valueOf(accidentalGlyph)) + " solfege=" + solfege + " fifths=" + fifths + " decl=" + declaredAlter + ")";
        }
    }

    /**
     * One bar's beat total compared with the bar target, both in quarter beats; gap is positive
     * when the bar is short and negative when it is overfull.
     */
    public static final class BarGap {
        public int bar;
        public float sum;
        public float target;
        public float gap;

        public BarGap(int bar, float sum, float target) {
            this.bar = bar;
            this.sum = sum;
            this.target = target;
            // gap is computed once here; later assignments to the public sum or target fields
            // leave it unchanged.
            this.gap = target - sum;
        }

        /** UI 状态栏使用的人话：第几小节缺多少拍。 */
        public String text() {
            // Anything within EPS of zero counts as conserved; bar 3 with sum 3 and target 4
            // yields "第 3 小节只有 3 拍（缺 1 拍）".
            if (gap > EPS) return "第 " + bar + " 小节只有 " + fmt(sum) + " 拍（缺 " + fmt(gap) + " 拍）";
            if (gap < -EPS) return "第 " + bar + " 小节 " + fmt(sum) + " 拍（多 " + fmt(-gap) + " 拍）";
            return "第 " + bar + " 小节 " + fmt(sum) + " 拍（守恒）";
        }

        @Override public String toString() { return text(); }
    }


    /**
     * 插入放置三分量（谱 staff + 声部 voice + 谱号 clef）。
     */
    public static final class InsertPlacement {
        /**
         * staff and voice hold the values chosen by resolveInsertPlacement; clef comes from a
         * declared value or an anchor note and is 0 when neither exists.
         */
        public final int staff;
        public final int voice;
        public final int clef;
        public final String source;
        /**
         * List index of the note whose staff and clef were copied, or -1 when no anchor was used.
         */
        public final int anchorIndex;
        public final boolean fallback;

        public InsertPlacement(int staff, int voice, int clef, String source, int anchorIndex) {
            this.staff = staff;
            this.voice = voice;
            this.clef = clef;
            this.source = source;
            this.anchorIndex = anchorIndex;
            // fallback is derived from source, so the two can never disagree.
            this.fallback = SRC_FALLBACK.equals(source);
        }

        /**
         * The anchor index is left out of the trace when it is negative.
         */
        public String trace() {
            return "staff=" + staff + " voice=" + voice + " clef=" + clef + " 来源=" + source + " 兜底=" + fallback + (anchorIndex >= 0 ? " 锚点下标=" + anchorIndex : "");
        }

        @Override public String toString() { return trace(); }
    }

    /** 插音前置条件的详细探针：给 UI 解释为什么能/不能插。 */
    public static final class InsertProbe {
        /**
         * at is the list index the new note will take; bar and beatPos are its planned position;
         * gapBeats is free space before the right neighbour or the barline; restBeats is non-zero
         * only when that neighbour is a rest in the same bar.
         */
        public int at;
        public int bar;
        public float beatPos;
        public float needBeats;
        public float gapBeats;
        public float restBeats;
        public boolean gapEnough;
        public boolean restEnough;

        /**
         * beatPos is 0-based, so 1 is added for display: a beatPos of 2 reads as beat 3.
         */
        public String text() {
            return "插入点：第 " + bar + " 小节第 " + fmt(Math.max(0f, beatPos) + 1f) + " 拍，需要 " + fmt(needBeats)
                    + " 拍；右邻休止符可吃 " + fmt(restBeats) + " 拍，空隙 " + fmt(gapBeats) + " 拍";
        }
    }

    /**
     * Never instantiated; every member is static.
     */
    private BarConservation() {}

    /** 每小节拍数不在 2..16 之间时按 4 处理。 */
    public static int normalizePer(int beatsPer) {
        // For example 1 → 4, 17 → 4 and 3 → 3.
        return (beatsPer < 2 || beatsPer > 16) ? 4 : beatsPer;
    }

    public static int normalizeUnit(int beatUnit) {
        return MeterMath.normalizeUnit(beatUnit);
    }

    /**
     * Only beatsPerBar reaches MeterMath.normalizeBeats; beatUnit does not change the result.
     */
    public static int symbolBeatsPerBar(int beatsPerBar, int beatUnit) {
        return MeterMath.normalizeBeats(beatsPerBar);
    }

    /**
     * 音符所在的符号拍序号（1 起）：
     * - x/4：直接取音符的 beat；
     * - 其他拍号：按一拍折合的四分拍数向下取整，钳到每小节拍数以内。
     */
    public static float symbolBeatDisplay(ComparisonEngine.ReferenceNote note, int sourceBeatsPerBar, int beatUnit) {
        // A null note is shown as beat 1.
        if (note == null) return 1f;
        // For quarter-note units the note's own 1-based beat field is used, floored at 1.
        if (MeterMath.normalizeUnit(beatUnit) == 4) return Math.max(1f, note.beat);
        float u = beatQuarters(beatUnit);
        int per = symbolBeatsPerBar(sourceBeatsPerBar, beatUnit);
        // Floor of position over beat length, with a small bias so positions a hair below a
        // boundary still count: if a beat is worth 0.5 quarters and beatPos is 1.2, idx =
        // floor(2.4001) = 2 and the method returns 3. A non-positive beat length gives idx 0.
        int idx = u > 0f ? (int) Math.floor(Math.max(0f, note.beatPos) / u + 0.0001f) : 0;
        if (idx < 0) idx = 0;
        // The clamp keeps the displayed beat within 1..per even for a note placed past the bar
        // end.
        if (idx > per - 1) idx = per - 1;
        return idx + 1f;
    }

    /** 一拍折合的四分音符拍数。 */
    public static float beatQuarters(int beatUnit) {
        return MeterMath.beatQuarters(beatUnit);
    }

    /** 每小节应有的四分音符拍数。 */
    public static float perQuarters(int beatsPerBar, int beatUnit) {
        return MeterMath.quarterPerBar(beatsPerBar, beatUnit);
    }

    /** 谱 staff / 声部 voice / 小节 bar，缺省均为 1。 */
    public static int staffOf(ComparisonEngine.ReferenceNote note) {
        // A null note and zero or negative staff numbers all map to staff 1; voiceOf and barOf
        // follow the same rule, so notes with unset fields group together under rowKey 1001.
        return note == null ? 1 : (note.staff > 0 ? note.staff : 1);
    }

    public static int voiceOf(ComparisonEngine.ReferenceNote note) {
        return note == null ? 1 : (note.voice > 0 ? note.voice : 1);
    }

    public static int barOf(ComparisonEngine.ReferenceNote note) {
        return note == null ? 1 : Math.max(1, note.bar);
    }

    /**
     * Grid size in quarter beats for a quantizer tier, as defined by RhythmQuantizer.tierMinBeats.
     */
    public static float gridBeats(int tier) {
        return RhythmQuantizer.tierMinBeats(tier);
    }

    /**
     * Durations within EPS of any RhythmQuantizer.STANDARD value are kept exactly by normDurQ
     * instead of being snapped.
     */
    private static boolean isStandardDur(float duration) {
        for (int i = 0; i < RhythmQuantizer.STANDARD.length; i++) {
            if (Math.abs(duration - RhythmQuantizer.STANDARD[i]) < EPS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps list order; a null input gives an empty list.
     */
    public static List<ComparisonEngine.ReferenceNote> playable(List<ComparisonEngine.ReferenceNote> notes) {
        ArrayList<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        if (notes == null) return out;
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote note = notes.get(i);
            if (!isRest(note)) out.add(note);
        }
        return out;
    }

    public static boolean isRest(ComparisonEngine.ReferenceNote note) {
        // Null entries, notes flagged isRest and negative midi all count as rests, so setting midi
        // to REST_MIDI alone already makes a note a rest.
        return note == null || note.isRest || note.midi < 0;
    }

    /** 某小节四分音符拍数汇总。休止符也算时值占位。 */
    public static float beatsSum(List<ComparisonEngine.ReferenceNote> notes, int bar) {
        // Negative durations add 0; matching goes through barOf, so notes with a bar of 0 or below
        // are summed into bar 1.
        if (notes == null) return 0f;
        float sum = 0f;
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote note = notes.get(i);
            if (barOf(note) == bar) sum += Math.max(0f, note.duration);
        }
        return sum;
    }

    /** 全部音符（含休止符）的时值总和。 */
    public static float beatsSumAll(List<ComparisonEngine.ReferenceNote> notes) {
        if (notes == null) return 0f;
        float sum = 0f;
        for (int i = 0; i < notes.size(); i++) {
            sum += Math.max(0f, notes.get(i).duration);
        }
        return sum;
    }

    /**
     * Never returns less than 1, even for a null or empty list.
     */
    public static int maxBar(List<ComparisonEngine.ReferenceNote> notes) {
        int max = 1;
        if (notes == null) return max;
        for (int i = 0; i < notes.size(); i++) {
            int b = barOf(notes.get(i));
            if (b > max) max = b;
        }
        return max;
    }

    /** 小节缺口。缺口>0 表示本小节需要补休止。 */
    public static List<BarGap> gaps(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar) {
        return gaps(notes, beatsPerBar, 4);
    }

    /**
     * One BarGap per bar from 1 to maxBar, including bars that hold no notes (sum 0); every bar
     * shares the same target.
     */
    public static List<BarGap> gaps(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        float target = perQuarters(beatsPerBar, beatUnit);
        ArrayList<BarGap> out = new ArrayList<>();
        if (notes == null || notes.isEmpty()) return out;
        int last = maxBar(notes);
        for (int bar = 1; bar <= last; bar++) {
            out.add(new BarGap(bar, beatsSum(notes, bar), target));
        }
        return out;
    }

    public static boolean isConserved(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar) {
        return violations(notes, beatsPerBar).isEmpty();
    }

    public static boolean isConserved(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        return violations(notes, beatsPerBar, beatUnit).isEmpty();
    }

    /**
     * Two-argument overloads in this class all assume a quarter-note beat unit (4).
     */
    public static List<BarGap> violations(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar) {
        return violations(notes, beatsPerBar, 4);
    }

    /**
     * 违规小节：拍数和不等于每小节拍数的小节；LAST_BAR_SHORT_OK 时末小节缺拍不算。
     */
    public static List<BarGap> violations(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        ArrayList<BarGap> bad = new ArrayList<>();
        int last = maxBar(notes);
        List<BarGap> all = gaps(notes, beatsPerBar, beatUnit);
        for (int i = 0; i < all.size(); i++) {
            BarGap g = all.get(i);
            // Bars within EPS of the target are not reported.
            if (Math.abs(g.gap) <= EPS) continue;
            // With LAST_BAR_SHORT_OK a short final bar is tolerated but an overfull one is still
            // reported; with a bar of 4 quarters and bar sums 4, 3, 3 only bar 2 is returned.
            if (LAST_BAR_SHORT_OK && g.gap > EPS && g.bar >= last) continue;
            bad.add(g);
        }
        return bad;
    }

    /** 给 UI 显示的状态文本。守恒也要能解释，不能只说 OK。 */
    public static String statusText(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar) {
        return statusText(notes, beatsPerBar, 4);
    }

    public static String statusText(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        float per = perQuarters(beatsPerBar, beatUnit);
        if (notes == null || notes.isEmpty()) return "";
        List<BarGap> bad = violations(notes, beatsPerBar, beatUnit);
        if (bad.isEmpty()) {
            int last = maxBar(notes);
            String note = "";
            // Even when conserved, a short final bar is mentioned together with its actual total.
            if (LAST_BAR_SHORT_OK && last > 0 && beatsSum(notes, last) < per - EPS) {
                note = "（末小节 " + fmt(beatsSum(notes, last)) + " 拍，按原样保留·不自动补）";
            }
            return "✅ 小节守恒：" + last + " 小节 × " + fmt(per) + " 拍" + (restCount(notes) > 0 ? "（含 " + restCount(notes) + " 个休止符）" : "") + note;
        }
        StringBuilder sb = new StringBuilder("⚠️ ");
        // At most four bar messages are joined; six bad bars give four texts followed by "；等共 6
        // 处".
        for (int i = 0; i < bad.size() && i < 4; i++) {
            if (i > 0) sb.append("；");
            sb.append(bad.get(i).text());
        }
        if (bad.size() > 4) sb.append("；等共 ").append(bad.size()).append(" 处");
        sb.append("　点「🧩 补齐」自动补休止符");
        return sb.toString();
    }

    /**
     * Counts by isRest, so null entries are counted as rests.
     */
    public static int restCount(List<ComparisonEngine.ReferenceNote> notes) {
        int n = 0;
        if (notes == null) return n;
        for (int i = 0; i < notes.size(); i++) {
            if (isRest(notes.get(i))) n++;
        }
        return n;
    }

    /**
     * 重新排时间轴。
     * 这里沿用 ComparisonEngine 里 n.beat/n.bar 的旧口径：beat=当前小节内 1 起拍数，bar=1 起小节号。
     */
    public static void relayout(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int tempo) {
        relayout(notes, beatsPerBar, 4, tempo);
    }

    public static void relayout(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit, int tempo) {
        relayoutCore(notes, perQuarters(beatsPerBar, beatUnit), tempo);
    }

    /**
     * 单组重排内核：时值归一、起点吸附到细网格且不早于前一音结束，
     * 放不下的音顺延到下一小节开头，最后同步时间轴。
     */
    private static void relayoutCore(List<ComparisonEngine.ReferenceNote> notes, float perQ, int tempo) {
        // List order is taken as time order: each note may start no earlier than the previous one
        // ends, so a row's notes must already be in playing order.
        if (notes == null || notes.isEmpty()) return;
        float prevEnd = -1f;
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            // Durations are normalized first and capped at one bar, so any note fits in an empty
            // bar.
            n.duration = normDurQ(n.duration, perQ);
            int bar = barOf(n);
            float beatPos = Math.max(0f, n.beatPos);
            // A beatPos past the bar length carries into later bars: with perQ 4, bar 1 and
            // beatPos 5.1, beatIndex is 1 and local snaps to 1.0, giving an absolute start of 5.0.
            int beatIndex = (int) Math.floor((beatPos / perQ) + EPS);
            float local = snapTo(beatPos - beatIndex * perQ, FINE_GRID);
            float start = snapTo((bar + beatIndex - 1) * perQ + local, FINE_GRID);
            // Overlap guard: a start earlier than the previous end moves up to that end, snapped
            // to the grid; prevEnd begins at -1 so the first note is never moved by it.
            if (prevEnd > 0f && start < prevEnd - EPS) start = snapTo(prevEnd, FINE_GRID);
            if (start < 0f) start = 0f;
            // Back to bar and offset: start 5.0 with perQ 4 gives bar 2 and inBarBeat 1.0.
            int newBar = (int) Math.floor((start / perQ) + EPS) + 1;
            float inBarBeat = start - (newBar - 1) * perQ;
            if (inBarBeat < 0f) inBarBeat = 0f;
            // Keeps the in-bar start at most one grid step before the barline.
            if (inBarBeat > perQ - FINE_GRID + EPS) inBarBeat = Math.max(0f, perQ - FINE_GRID);
            // A note that would cross the barline moves whole to the start of the next bar;
            // inBarBeat 3.5 with duration 1 and perQ 4 goes to beat 0 of the next bar, leaving a
            // hole that gap filling can later cover.
            if (inBarBeat + n.duration > perQ + EPS) {
                newBar++;
                inBarBeat = 0f;
                start = (newBar - 1) * perQ;
            }
            n.bar = newBar;
            n.beatPos = inBarBeat;
            // beat is the 1-based whole quarter beat inside the bar, e.g. inBarBeat 2.5 gives 3,
            // capped at perQ.
            n.beat = (int) Math.min(perQ, Math.floor(inBarBeat + EPS) + 1);
            // prevEnd uses the possibly moved start, so a note pushed into the next bar pushes
            // every later note of the list after it.
            prevEnd = start + n.duration;
        }
        // startBeat and startMsMs are recomputed from the new bar and beatPos values.
        resyncTimelineCore(notes, perQ, tempo);
    }

    /**
     * 大谱表感知重排（按 staff*1000+voice 分行、各自 relayout 再按 bar/拍位/staff/voice
     * 稳定重排）。单行时直接走 relayoutCore。
     */
    public static void relayoutForSheet(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit, int tempo) {
        relayoutForSheetCore(notes, perQuarters(beatsPerBar, beatUnit), tempo);
    }

    private static void relayoutForSheetCore(List<ComparisonEngine.ReferenceNote> notes, float perQ, int tempo) {
        if (notes == null || notes.isEmpty()) return;
        // With a single row the list is relaid out in place and not reordered.
        if (!BarConservation.isMultiRow(notes)) {
            relayoutCore(notes, perQ, tempo);
            return;
        }
        // Each row is relaid out alone, so overlap pushing never crosses between staves or voices.
        List<List<ComparisonEngine.ReferenceNote>> rows = BarConservation.byRow(notes);
        ArrayList<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            List<ComparisonEngine.ReferenceNote> row = rows.get(r);
            relayoutCore(row, perQ, tempo);
            out.addAll(row);
        }
        // The merged list replaces the caller's contents; the same note objects remain but their
        // indices change, so any index held by a caller must be looked up again.
        stableSortForSheet(out);
        notes.clear();
        notes.addAll(out);
    }

    /** 先后次序：bar → 小节内拍位 → staff → voice。 */
    private static boolean afterForSheet(ComparisonEngine.ReferenceNote a, ComparisonEngine.ReferenceNote b) {
        // Returns true only when a must come strictly after b; equal keys give false, which keeps
        // the sort stable.
        int ba = barOf(a), bb = barOf(b);
        if (ba != bb) return ba > bb;
        float aa = Math.max(0f, a.beatPos), ab = Math.max(0f, b.beatPos);
        if (aa > ab + EPS) return true;
        if (ab > aa + EPS) return false;
        int sa = staffOf(a), sb = staffOf(b);
        if (sa != sb) return sa > sb;
        return voiceOf(a) > voiceOf(b);
    }

    /** 稳定插入排序。 */
    private static void stableSortForSheet(List<ComparisonEngine.ReferenceNote> events) {
        for (int i = 1; i < events.size(); i++) {
            ComparisonEngine.ReferenceNote cur = events.get(i);
            int j = i - 1;
            // An element moves back only while the earlier one is strictly after it, so equal keys
            // keep their relative order; the cost grows with the square of the list size.
            while (j >= 0 && afterForSheet(events.get(j), cur)) {
                events.set(j + 1, events.get(j));
                j--;
            }
            events.set(j + 1, cur);
        }
    }

    /**
     * 按 bar/beatPos 重算每个音的绝对拍 startBeat 与 startMsMs。
     */
    public static void resyncTimeline(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int tempo) {
        resyncTimeline(notes, beatsPerBar, 4, tempo);
    }

    public static void resyncTimeline(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit, int tempo) {
        resyncTimelineCore(notes, perQuarters(beatsPerBar, beatUnit), tempo);
    }

    /** resyncTimeline 内核（入参 perQ），供 relayoutCore 末尾直调免重算拍号。 */
    private static void resyncTimelineCore(List<ComparisonEngine.ReferenceNote> notes, float perQ, int tempo) {
        if (notes == null) return;
        // A tempo of zero or less is replaced by 80 before RhythmQuantizer.clampBpm applies.
        float bpm = RhythmQuantizer.clampBpm(tempo > 0 ? tempo : 80);
        float msPerBeat = 60000f / bpm;
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            // startBeat is absolute in quarter beats: bar 3, beatPos 1 and perQ 4 give 9.
            n.startBeat = Math.max(0f, n.beatPos) + (barOf(n) - 1) * perQ;
            // At 120 bpm a beat lasts 500 ms, so startBeat 9 maps to 4501 ms; every note gets the
            // same 1 ms offset.
            n.startMsMs = n.startBeat * msPerBeat + 1f;
        }
    }

    public static Spelling spell(int midi, int fifths) {
        return spell(midi, fifths, 0);
    }

    /** 有调拼写：按调号 fifths 拼写；C 调下可用 declaredAlter 指定升/降写法。 */
    public static Spelling spell(int midi, int fifths, int declaredAlter) {
        // Only the sign of declaredAlter matters.
        int prefer = declaredAlter > 0 ? 1 : (declaredAlter < 0 ? -1 : 0);
        if (midi < 0 || midi > 127) {
            // Out-of-range midi gives an invalid Spelling with letter -1, empty name and solfege,
            // and stepIndex Integer.MIN_VALUE.
            return new Spelling(midi, fifths, declaredAlter, false, -1, 0, midi / 12 - 1, Integer.MIN_VALUE, false, '\0', "", "");
        }
        int pc = ((midi % 12) + 12) % 12;
        int octave = midi / 12 - 1;
        // Black keys are spelled sharp in sharp keys and flat otherwise, C major included: midi 61
        // starts as D♭ with fifths 0 and as C♯ with fifths 2.
        int alter = PC_NAMES[pc].indexOf('#') >= 0 ? (fifths > 0 ? 1 : -1) : 0;
        int letter = letterForPc(pc, alter);

        // Only a key with no accidentals lets declaredAlter override. With declaredAlter 1, midi
        // 61 tries letter C: 0 + 1 = 1 matches, so it becomes C♯. For a white key the check fails,
        // e.g. pitch class 0 with prefer 1 gives 1 ≠ 0, so C stays C.
        if (fifths == 0 && prefer != 0) {
            int preferLetter = letterForPc(pc, prefer);
            int pitchFromPreferred = WHITE_PC[preferLetter] + prefer;
            if (pitchFromPreferred == pc) {
                letter = preferLetter;
                alter = prefer;
            }
        }

        int[] keyAlter = keyAlterByLetter(fifths);
        int keyAlteration = keyAlter[letter];
        // A natural is needed when the pitch is unaltered but the key alters its letter: midi 60
        // in fifths 2 becomes "C♮4" with glyph '♮'.
        boolean naturalNeeded = alter == 0 && keyAlteration != 0;
        String accidental = alter > 0 ? "♯" : (alter < 0 ? "♭" : (naturalNeeded ? "♮" : ""));
        // The glyph is printed only when the spelled alteration differs from the key's: midi 61 in
        // fifths 2 is named "C♯4" but has no glyph because the key already sharps C.
        char glyph = alter == keyAlteration ? '\0' : (alter > 0 ? '♯' : (alter < 0 ? '♭' : '♮'));
        String stepName = String.valueOf("CDEFGAB".charAt(letter));
        String name = stepName + accidental + octave;
        // Solfege shows sharps and flats but never a natural.
        String sol = (alter > 0 ? "♯" : (alter < 0 ? "♭" : "")) + SOLFEGE[letter];
        // For midi 60, octave = 60/12 - 1 = 4 and stepIndex = 4*7 + 0 = 28.
        return new Spelling(midi, fifths, declaredAlter, true, letter, alter, octave, octave * 7 + letter, naturalNeeded, glyph, name, sol);
    }

    public static String noteNameInKey(int midi, int fifths) {
        return spell(midi, fifths, 0).name;
    }

    public static String noteNameInKey(int midi, int fifths, int declaredAlter) {
        return spell(midi, fifths, declaredAlter).name;
    }

    public static String solfegeInKey(int midi, int fifths) {
        return spell(midi, fifths, 0).solfege;
    }

    public static String solfegeInKey(int midi, int fifths, int declaredAlter) {
        return spell(midi, fifths, declaredAlter).solfege;
    }

    public static int alterInKey(int midi, int fifths) {
        return spell(midi, fifths, 0).alter;
    }

    public static int alterInKey(int midi, int fifths, int declaredAlter) {
        return spell(midi, fifths, declaredAlter).alter;
    }

    public static int[] keyAlterByLetter(int fifths) {
        int[] out = new int[7];
        // Counts beyond seven in either direction behave like seven.
        int n = Math.min(7, Math.abs(fifths));
        if (fifths > 0) {
            for (int i = 0; i < n; i++) out[SHARP_LETTERS[i]] = 1;
        } else if (fifths < 0) {
            for (int i = 0; i < n; i++) out[FLAT_LETTERS[i]] = -1;
        }
        return out;
    }

    public static String keyAccidentalLabel(int fifths) {
        // For example -3 gives "3个降号" and 0 gives "无升降号".
        int n = Math.min(7, Math.abs(fifths));
        if (n == 0) return "无升降号";
        return n + "个" + (fifths > 0 ? "升号" : "降号");
    }

    /**
     * For the five black keys a negative alter returns the letter above and a positive alter the
     * letter below; any other pitch class, or alter 0, falls back to WHITE_LETTER, which for a
     * black key is the letter below.
     */
    private static int letterForPc(int pc, int alter) {
        if (alter < 0) {
            if (pc == 1) return 1; // ♭D
            if (pc == 3) return 2; // ♭E
            if (pc == 6) return 4; // ♭G
            if (pc == 8) return 5; // ♭A
            if (pc == 10) return 6; // ♭B
        } else if (alter > 0) {
            if (pc == 1) return 0; // ♯C
            if (pc == 3) return 1; // ♯D
            if (pc == 6) return 3; // ♯F
            if (pc == 8) return 4; // ♯G
            if (pc == 10) return 5; // ♯A
        }
        // Out-of-range pitch classes are clamped to 0..11 instead of throwing.
        if (pc < 0) {
            pc = 0;
        } else if (pc > 11) {
            pc = 11;
        }
        return WHITE_LETTER[pc];
    }

    /** 音名（如 C4、F#3、B♭-1）转 midi；休止符、无法识别或越界返回 -1，缺八度按 4。 */
    public static int midiOfNoteName(String noteName) {
        if (noteName == null) return -1;
        String s = noteName.trim();
        // "R" and "?" are read as rests.
        if (s.isEmpty() || "R".equals(s) || "?".equals(s)) return -1;
        // The letter is case-insensitive, but 'b' counts as a flat only after the first character.
        int letter = "CDEFGAB".indexOf(Character.toUpperCase(s.charAt(0)));
        if (letter < 0) return -1;
        int pc = WHITE_PC[letter];
        int i = 1;
        // Any run of '#', '♯', 'b', '♭' and '♮' is accepted; each sharp or flat moves the pitch
        // class one semitone and naturals are skipped.
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '#' || c == '♯') {
                pc++;
            } else if (c == 'b' || c == '♭') {
                pc--;
            } else if (c != '♮') {
                break;
            }
        }
        int octave = 4;
        // An optional '-' followed by digits forms the octave; the first non-digit ends it and the
        // rest is ignored, so "F#" and "F# x" both use octave 4.
        if (i < s.length()) {
            int sign = 1;
            if (s.charAt(i) == '-') {
                i++;
                sign = -1;
            }
            StringBuilder digits = new StringBuilder();
            for (; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
                digits.append(s.charAt(i));
            }
            if (digits.length() > 0) octave = Integer.parseInt(digits.toString()) * sign;
        }
        // Accidentals may carry the pitch across the octave boundary. So "C##4" → 62 and "Cb4" → 59. A
        // result outside 0..127 gives -1.
        int midi = (octave + 1) * 12 + pc;
        return (midi >= 0 && midi <= 127) ? midi : -1;
    }

    /**
     * Values within EPS of a whole number print without decimals; others keep at most two decimals
     * with trailing zeros removed: 1.5 → "1.5", 0.1 → "0.1", 0.333 → "0.33", 1.9996 → "2".
     */
    public static String fmt(float r) {
        float rounded = Math.round(r);
        if (Math.abs(r - rounded) < EPS) return String.valueOf((int) rounded);
        // Locale.US forces '.' as the decimal separator, which the trimming below relies on.
        String s = String.format(Locale.US, "%.2f", r);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** 归一：重排 → 补齐休止符 → 再重排。 */
    public static void normalize(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int tempo) {
        normalize(notes, beatsPerBar, 4, tempo);
    }

    /**
     * The second relayout sets bar, beat, startBeat and startMsMs on the rests added by filling
     * and puts the rows back in sheet order.
     */
    public static void normalize(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit, int tempo) {
        if (notes == null || notes.isEmpty()) return;
        relayoutForSheet(notes, beatsPerBar, beatUnit, tempo);
        fillGapsForSheet(notes, beatsPerBar, beatUnit);
        relayoutForSheet(notes, beatsPerBar, beatUnit, tempo);
    }

    /**
     * Integer-cap form of normDurQ; a cap of 0 or less means no bar limit.
     */
    private static float normDur(float d, int maxPerBar) {
        return normDurQ(d, maxPerBar > 0 ? maxPerBar : 0f);
    }

    /** 时值归一：非标准时值吸附到细网格，下限 0.0625，maxPerBar>0 时不超过一小节。 */
    private static float normDurQ(float d, float maxPerBar) {
        // The negated comparison also catches NaN, which becomes one grid step.
        if (!(d > 0f)) d = FINE_GRID;
        // A value such as 0.6, if not standard, snaps to 0.5; 0.1 snaps to 0 and is then raised to
        // the 0.0625 floor.
        if (!isStandardDur(d)) d = snapTo(d, FINE_GRID);
        if (d < 0.0625f) d = 0.0625f;
        if (maxPerBar > 0f && d > maxPerBar) d = maxPerBar;
        return d;
    }

    /**
     * Rows come out in ascending rowKey order, i.e. by staff then voice, and each row keeps the
     * notes' original list order.
     */
    public static List<List<ComparisonEngine.ReferenceNote>> byRow(List<ComparisonEngine.ReferenceNote> notes) {
        ArrayList<List<ComparisonEngine.ReferenceNote>> out = new ArrayList<>();
        if (notes == null || notes.isEmpty()) return out;
        TreeMap<Integer, List<ComparisonEngine.ReferenceNote>> map = new TreeMap<>();
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            Integer key = rowKey(n);
            List<ComparisonEngine.ReferenceNote> row = map.get(key);
            if (row == null) {
                row = new ArrayList<>();
                map.put(key, row);
            }
            row.add(n);
        }
        out.addAll(map.values());
        return out;
    }

    /**
     * True as soon as any note's staff differs from the first note's; voices are not considered.
     */
    public static boolean isMultiStaff(List<ComparisonEngine.ReferenceNote> notes) {
        if (notes == null || notes.isEmpty()) return false;
        int first = staffOf(notes.get(0));
        for (int i = 1; i < notes.size(); i++) {
            if (staffOf(notes.get(i)) != first) return true;
        }
        return false;
    }

    /**
     * 多行判定：行 = staff + voice 都算。
     * 单声部 staff=1,voice=1 → 只有一行 → false。
     */
    public static boolean isMultiRow(List<ComparisonEngine.ReferenceNote> notes) {
        if (notes == null || notes.isEmpty()) return false;
        int first = rowKey(notes.get(0));
        for (int i = 1; i < notes.size(); i++) {
            if (rowKey(notes.get(i)) != first) return true;
        }
        return false;
    }

    /**
     * Distinct staff numbers in ascending order.
     */
    public static List<Integer> staffSlots(List<ComparisonEngine.ReferenceNote> notes) {
        ArrayList<Integer> out = new ArrayList<>();
        if (notes == null || notes.isEmpty()) return out;
        TreeSet<Integer> set = new TreeSet<>();
        for (int i = 0; i < notes.size(); i++) set.add(staffOf(notes.get(i)));
        out.addAll(set);
        return out;
    }

    /**
     * Violations from all rows are concatenated, so the same bar number can appear once per row.
     */
    public static List<BarGap> violationsForSheet(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        if (!isMultiRow(notes)) return violations(notes, beatsPerBar, beatUnit);
        ArrayList<BarGap> out = new ArrayList<>();
        List<List<ComparisonEngine.ReferenceNote>> rows = byRow(notes);
        for (int i = 0; i < rows.size(); i++) {
            out.addAll(violations(rows.get(i), beatsPerBar, beatUnit));
        }
        return out;
    }

    /**
     * 多行守恒：行内小节守恒，行间独立。
     * 单行时同 isConserved。
     */
    public static boolean isConservedForSheet(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        // Each row is checked against its own maxBar, so a row that ends earlier than the others
        // may also have its short final bar tolerated.
        if (!isMultiRow(notes)) return isConserved(notes, beatsPerBar, beatUnit);
        List<List<ComparisonEngine.ReferenceNote>> rows = byRow(notes);
        for (int i = 0; i < rows.size(); i++) {
            if (!isConserved(rows.get(i), beatsPerBar, beatUnit)) return false;
        }
        return true;
    }

    /**
     * 大谱表状态文本：逐行核对守恒，列出不守恒的行；全部守恒时给出总结。
     */
    public static String statusTextForSheet(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        if (!isMultiRow(notes)) return statusText(notes, beatsPerBar, beatUnit);
        List<List<ComparisonEngine.ReferenceNote>> rows = byRow(notes);
        List<ComparisonEngine.ReferenceNote> heads = new ArrayList<>();
        // Each row's first note stands for the row when labelling; byRow never yields an empty
        // row.
        for (int i = 0; i < rows.size(); i++) heads.add(rows.get(i).get(0));
        // 同一谱表上有多个声部时，行名带声部号
        boolean sharedStaff = false;
        // sharedStaff becomes true once two rows share a staff number, and then every label
        // includes its voice.
        for (int i = 0; i < heads.size() && !sharedStaff; i++) {
            int sa = staffOf(heads.get(i));
            for (int j = i + 1; j < heads.size(); j++) {
                if (staffOf(heads.get(j)) == sa) { sharedStaff = true; break; }
            }
        }
        StringBuilder sb = new StringBuilder();
        int seen = 0;
        for (int i = 0; i < rows.size(); i++) {
            List<ComparisonEngine.ReferenceNote> row = rows.get(i);
            String rl = rowLabel(rowKey(heads.get(i)), sharedStaff);
            if (!isConserved(row, beatsPerBar, beatUnit)) {
                if (seen > 0) sb.append("；");
                seen++;
                sb.append(rl).append("：");
                // 去掉「⚠️ 」前缀（截到首个「：」之后）与补齐提示，只留违规条目
                String body = statusText(row, beatsPerBar, beatUnit);
                int colon = body.indexOf('：');
                // When the body starts with the warning sign, everything up to the first
                // full-width colon is dropped, or only the sign's characters if there is none; the
                // fill hint is removed next.
                if (body.startsWith("⚠️")) body = body.substring(colon >= 0 ? colon + 1 : "⚠️".length());
                sb.append(body.replace("　点「🧩 补齐」自动补休止符", "").trim());
            }
        }
        if (seen == 0) {
            // 首个末小节不足的行给出短拍说明
            int last = maxBar(notes);
            float per = perQuarters(beatsPerBar, beatUnit);
            String note = "";
            for (int i = 0; i < rows.size(); i++) {
                List<ComparisonEngine.ReferenceNote> r = rows.get(i);
                if (LAST_BAR_SHORT_OK && maxBar(r) == last && beatsSum(r, last) < per - EPS) {
                    note = "（末小节 " + fmt(beatsSum(r, last)) + " 拍，按原样保留·不自动补）";
                    break;
                }
            }
            // The count shown is the number of distinct staff numbers, not the number of rows.
            return "✅ 大谱表 " + staffSlots(notes).size() + " 行 · 每行守恒：" + last + " 小节 × " + fmt(per) + " 拍"
                    + (restCount(notes) > 0 ? "（含 " + restCount(notes) + " 个休止符）" : "") + note;
        }
        return "⚠️ " + sb.append("　点「🧩 补齐」按行自动补休止符").toString();
    }

    /**
     * rowKey 2003 gives "下行 声部3"; staff numbers of 1 or below read 上行, and 3 or more read "第n行".
     */
    public static String rowLabel(int rowKey, boolean withVoice) {
        int s = rowKey / 1000;
        int v = rowKey % 1000;
        String staff = s <= 1 ? "上行" : (s == 2 ? "下行" : "第" + s + "行");
        return withVoice ? staff + " 声部" + v : staff;
    }

    public static int rowKey(ComparisonEngine.ReferenceNote note) {
        // Voice is clamped to 1..999 so it never spills into the staff part: staff 2 voice 1 gives
        // 2001, which rowLabel splits back with / and %.
        return staffOf(note) * 1000 + Math.max(1, Math.min(999, voiceOf(note)));
    }

    /**
     * Rounds to the nearest multiple of unit with Math.round, so halves go up: 1.1 → 1.0 and 1.125
     * → 1.25 with unit 0.25; a non-positive or NaN unit returns d unchanged.
     */
    private static float snapTo(float d, float unit) {
        if (!(unit > 0f)) return d;
        return Math.round(d / unit) * unit;
    }

    /** 绝对拍位（四分拍）。 */
    public static float absBeat(ComparisonEngine.ReferenceNote n, int beatsPerBar) {
        return absBeat(n, beatsPerBar, 4);
    }

    public static float absBeat(ComparisonEngine.ReferenceNote n, int beatsPerBar, int beatUnit) {
        if (n == null) return 0f;
        float per = perQuarters(beatsPerBar, beatUnit);
        // Same formula as startBeat in resyncTimelineCore, computed without storing it.
        return Math.max(0f, n.beatPos) + (barOf(n) - 1) * per;
    }

    /** 按小节内拍位稳定插入排序。 */
    private static void sortByBeat(List<ComparisonEngine.ReferenceNote> notes) {
        for (int i = 1; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote cur = notes.get(i);
            float curPos = Math.max(0f, cur.beatPos);
            int j = i - 1;
            // A note moves back only past strictly later positions, so equal positions keep list
            // order.
            while (j >= 0 && Math.max(0f, notes.get(j).beatPos) > EPS + curPos) {
                notes.set(j + 1, notes.get(j));
                j--;
            }
            notes.set(j + 1, cur);
        }
    }

    /** 把休止时值拆成标准休止符（从大到小贪心），余下不足 0.25 的零头单独成一个。 */
    public static float[] splitRest(float beats) {
        ArrayList<Float> parts = new ArrayList<>();
        // Zero, negative and NaN lengths give an empty array.
        if (!(beats > EPS)) return new float[0];
        int guard = 0;
        // The loop stops once 0.251 or less remains, so an exact 0.25 is added after it as the
        // tail: 1.75 gives [1.5, 0.25] and 0.3 gives [0.25, 0.05]. The guard caps the loop at 64
        // iterations.
        while (beats > 0.251f) {
            if (guard++ >= 64) break;
            float pick = -1f;
            for (int i = 0; i < REST_VALUES.length; i++) {
                if (REST_VALUES[i] <= beats + EPS) {
                    pick = REST_VALUES[i];
                    break;
                }
            }
            if (pick < 0f) break;
            parts.add(pick);
            beats -= pick;
        }
        if (beats > EPS) parts.add(beats);
        float[] out = new float[parts.size()];
        for (int i = 0; i < out.length; i++) out[i] = parts.get(i);
        return out;
    }

    private static List<ComparisonEngine.ReferenceNote> mkRests(int bar, float start, float length) {
        return mkRests(bar, start, length, 0);
    }

    /**
     * A non-positive perBar turns off both the whole-bar and whole-beat steps in mkRestsQ.
     */
    private static List<ComparisonEngine.ReferenceNote> mkRests(int bar, float start, float length, int perBar) {
        return mkRestsQ(bar, start, length, perBar > 0 ? perBar : 0f, 1f);
    }

    /**
     * 生成填补 [start, start+length) 的休止符：整小节空缺给一个整小节休止符，
     * 否则先按整拍铺，余下再按标准休止符拆。
     */
    private static List<ComparisonEngine.ReferenceNote> mkRestsQ(int bar, float start, float length, float perQ, float beatQ) {
        // The rests made here do not get staff, voice or clef set; fillGapsForSheetCore copies row
        // values onto them afterwards.
        ArrayList<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        float pos = Math.max(0f, start);
        float remaining = Math.max(0f, length);
        if (!(remaining > EPS)) return out;
        // A hole starting at 0 and spanning at least one bar becomes one rest of exactly perQ,
        // even if length was larger.
        if (perQ > 0f && remaining >= perQ - EPS && pos <= EPS) {
            ComparisonEngine.ReferenceNote rest = new ComparisonEngine.ReferenceNote(REST_MIDI, 0f, perQ, bar, 1, 0);
            rest.beatPos = 0f;
            rest.isRest = true;
            rest.noteName = "R";
            out.add(rest);
            return out;
        }
        if (perQ > 0f) {
            if (!(beatQ > 0f)) beatQ = 1f;
            // With beatQ 1, a hole at 1.0 of length 1.5 gives a 1-beat rest at 1.0, then
            // splitRest(0.5) adds a 0.5 rest at 2.0.
            int whole = (int) Math.floor(remaining / beatQ + EPS);
            for (int i = 0; i < whole; i++) {
                ComparisonEngine.ReferenceNote rest = new ComparisonEngine.ReferenceNote(REST_MIDI, 0f, beatQ, bar, 1, 0);
                rest.beatPos = pos;
                rest.isRest = true;
                rest.noteName = "R";
                out.add(rest);
                pos += beatQ;
                remaining -= beatQ;
            }
        }
        float[] parts = splitRest(remaining);
        for (int i = 0; i < parts.length; i++) {
            ComparisonEngine.ReferenceNote rest = new ComparisonEngine.ReferenceNote(REST_MIDI, 0f, parts[i], bar, 1, 0);
            rest.beatPos = pos;
            rest.isRest = true;
            rest.noteName = "R";
            out.add(rest);
            pos += parts[i];
        }
        return out;
    }

    /** 补齐：在每小节的空隙和尾部补休止符，返回补入的个数。 */
    public static int fillGaps(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar) {
        return fillGaps(notes, beatsPerBar, 4);
    }

    public static int fillGaps(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        return fillGapsQ(notes, perQuarters(beatsPerBar, beatUnit), beatQuarters(beatUnit));
    }

    public static int fillGapsForSheet(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit) {
        return fillGapsForSheetCore(notes, perQuarters(beatsPerBar, beatUnit), beatQuarters(beatUnit));
    }

    /** 按行补齐；新补的休止符沿用本行首个实音（没有则首个音）的谱/声部/谱号。 */
    private static int fillGapsForSheetCore(List<ComparisonEngine.ReferenceNote> notes, float perQ, float beatQ) {
        if (notes == null || notes.isEmpty()) return 0;
        // A single row on staff 1 voice 1 is filled directly; any other single row still takes the
        // row path so its new rests get that row's staff, voice and clef.
        if (!isMultiRow(notes) && rowKey(notes.get(0)) == 1001) return fillGapsQ(notes, perQ, beatQ);
        List<List<ComparisonEngine.ReferenceNote>> rows = byRow(notes);
        ArrayList<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        int added = 0;
        for (int r = 0; r < rows.size(); r++) {
            // Copied because fillGapsQ clears and refills the list it is given.
            ArrayList<ComparisonEngine.ReferenceNote> row = new ArrayList<>(rows.get(r));
            if (row.isEmpty()) continue;
            ComparisonEngine.ReferenceNote template = null;
            // The first non-rest note supplies staff, voice and clef; a row holding only rests
            // uses its first entry.
            for (int i = 0; i < row.size(); i++) {
                if (!isRest(row.get(i))) {
                    template = row.get(i);
                    break;
                }
            }
            if (template == null) template = row.get(0);
            // An identity map records the notes present before filling, so only newly created
            // rests are changed, however ReferenceNote defines equals.
            IdentityHashMap<ComparisonEngine.ReferenceNote, Boolean> original = new IdentityHashMap<>();
            for (int i = 0; i < row.size(); i++) original.put(row.get(i), Boolean.TRUE);
            added += fillGapsQ(row, perQ, beatQ);
            for (int i = 0; i < row.size(); i++) {
                ComparisonEngine.ReferenceNote n = row.get(i);
                if (!original.containsKey(n)) {
                    n.staff = staffOf(template);
                    n.voice = template.voice > 0 ? template.voice : 1;
                    n.clef = template.clef;
                }
            }
            out.addAll(row);
        }
        // Rows are merged and reordered as in relayoutForSheetCore, so caller indices change.
        stableSortForSheet(out);
        notes.clear();
        notes.addAll(out);
        return added;
    }

    private static int fillGapsQ(List<ComparisonEngine.ReferenceNote> notes, float perQ, float beatQ) {
        if (notes == null || notes.isEmpty()) return 0;
        int last = maxBar(notes);
        ArrayList<ComparisonEngine.ReferenceNote> out = new ArrayList<>();
        int added = 0;
        // Every bar from 1 to the highest bar is rebuilt, the final one included, so each bar's
        // tail is filled up to perQ and a bar with no notes gets a whole-bar rest.
        for (int bar = 1; bar <= last; bar++) {
            ArrayList<ComparisonEngine.ReferenceNote> inBar = new ArrayList<>();
            for (int i = 0; i < notes.size(); i++) {
                if (barOf(notes.get(i)) == bar) inBar.add(notes.get(i));
            }
            sortByBeat(inBar);
            ArrayList<ComparisonEngine.ReferenceNote> rests = new ArrayList<>();
            float cursor = 0f;
            for (int i = 0; i < inBar.size(); i++) {
                ComparisonEngine.ReferenceNote n = inBar.get(i);
                float pos = Math.max(0f, n.beatPos);
                // cursor is the furthest end reached so far and never moves back for overlapping
                // notes; only holes wider than EPS get rests. With perQ 4, notes at 0 and 2.5,
                // each 1 beat long, leave a 1.5 hole at 1.0 and a 0.5 tail at 3.5.
                if (pos > EPS + cursor) {
                    List<ComparisonEngine.ReferenceNote> fill = mkRestsQ(bar, cursor, pos - cursor, perQ, beatQ);
                    rests.addAll(fill);
                    added += fill.size();
                }
                float end = Math.max(0f, n.duration) + pos;
                if (end > cursor) cursor = end;
            }
            if (cursor < perQ - EPS) {
                List<ComparisonEngine.ReferenceNote> fill = mkRestsQ(bar, cursor, perQ - cursor, perQ, beatQ);
                rests.addAll(fill);
                added += fill.size();
            }
            // 按拍位归并原音与新休止符，同拍位原音在前
            int k = 0;
            int r = 0;
            // Merges by position; at equal positions the original note goes before the new rest.
            while (k < inBar.size() || r < rests.size()) {
                boolean takeNote = r >= rests.size()
                        || (k < inBar.size() && Math.max(0f, inBar.get(k).beatPos) <= rests.get(r).beatPos + EPS);
                if (takeNote) {
                    out.add(inBar.get(k));
                    k++;
                } else {
                    out.add(rests.get(r));
                    r++;
                }
            }
        }
        // The rebuilt list is ordered by bar and then position within each bar, not by the input
        // order.
        notes.clear();
        notes.addAll(out);
        return added;
    }

    /** 在乐谱开头补整拍休止符，使首个实音之前的拍子有占位；返回补入的个数。 */
    public static int prependLeadingRests(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int tempo) {
        return prependLeadingRests(notes, beatsPerBar, 4, tempo);
    }

    public static int prependLeadingRests(List<ComparisonEngine.ReferenceNote> notes, int beatsPerBar, int beatUnit, int tempo) {
        if (notes == null || notes.isEmpty()) return 0;
        float perQ = perQuarters(beatsPerBar, beatUnit);
        float beatQ = beatQuarters(beatUnit);
        if (!(beatQ > 0f)) beatQ = 1f;
        // Beats per bar as a whole count, at least 1: perQ 4 with beatQ 1 gives 4.
        int beatsInBar = Math.max(1, Math.round(perQ / beatQ));
        int first = -1;
        for (int i = 0; i < notes.size(); i++) {
            if (!isRest(notes.get(i))) {
                first = i;
                break;
            }
        }
        if (first < 0) return 0;
        ComparisonEngine.ReferenceNote head = notes.get(first);
        // headBeat is the first real note's absolute start in whole beats: bar 2, beatPos 1, perQ
        // 4 and beatQ 1 give 5.
        int headBeat = (int) Math.floor((Math.max(0f, head.beatPos) + (barOf(head) - 1) * perQ) / beatQ + EPS);
        if (headBeat <= 0) return 0;
        float covered = 0f;
        // covered is the latest end among the entries before the first real note, so only beats
        // after them are filled.
        for (int i = 0; i < first; i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            float end = Math.max(0f, n.beatPos) + (barOf(n) - 1) * perQ + Math.max(0f, n.duration);
            if (end > covered) covered = end;
        }
        // Rounding up skips a partly covered beat: covered 2.5 with beatQ 1 starts the new rests
        // at beat 3.
        int beat = (int) Math.ceil(covered / beatQ - EPS);
        if (beat < 0) beat = 0;
        if (beat >= headBeat) return 0;
        float msPerBeat = 60000f / RhythmQuantizer.clampBpm(tempo > 0 ? tempo : 80);
        ArrayList<ComparisonEngine.ReferenceNote> rests = new ArrayList<>();
        // With nothing before the head and headBeat 5, this adds beats 0 to 3 of bar 1 and beat 0
        // of bar 2, each one beat long with startBeat and startMsMs set directly, so no relayout
        // is run.
        for (; beat < headBeat; beat++) {
            int bar = beat / beatsInBar + 1;
            int inBar = beat % beatsInBar;
            float start = beat * beatQ;
            ComparisonEngine.ReferenceNote rest = new ComparisonEngine.ReferenceNote(start, beatQ, bar, inBar + 1);
            rest.beatPos = inBar * beatQ;
            rest.isRest = true;
            rest.noteName = "R";
            rest.midi = REST_MIDI;
            rest.startBeat = start;
            rest.startMsMs = start * msPerBeat + 1f;
            rests.add(rest);
        }
        // Inserted just before the first real note and after any earlier entries, so the head's
        // index grows by the returned count.
        notes.addAll(first, rests);
        return rests.size();
    }

    /** index 及之前最近一个实音的 midi，找不到时为 60。 */
    public static int prevPitch(List<ComparisonEngine.ReferenceNote> notes, int index) {
        // Scans backward from index, clamped to the last element; a negative index, or a list with
        // no real note at or before it, gives 60.
        if (notes != null && !notes.isEmpty()) {
            for (int i = Math.min(index, notes.size() - 1); i >= 0; i--) {
                ComparisonEngine.ReferenceNote n = notes.get(i);
                if (!isRest(n)) return n.midi;
            }
        }
        return 60;
    }

    /** 把实音改成同时值的休止符（不改变时间轴），再重排。 */
    public static boolean deleteAsRest(List<ComparisonEngine.ReferenceNote> notes, int index, int beatsPerBar, int tempo) {
        return deleteAsRest(notes, index, beatsPerBar, 4, tempo);
    }

    public static boolean deleteAsRest(List<ComparisonEngine.ReferenceNote> notes, int index, int beatsPerBar, int beatUnit, int tempo) {
        if (notes == null || index < 0 || index >= notes.size()) return false;
        ComparisonEngine.ReferenceNote n = notes.get(index);
        // Rests, null entries included, are refused with false and no relayout.
        if (isRest(n)) return false;
        // Duration and position are kept, so bar totals are unchanged and only relayout runs, not
        // gap filling.
        n.isRest = true;
        n.midi = REST_MIDI;
        n.noteName = "R";
        relayoutForSheet(notes, beatsPerBar, beatUnit, tempo);
        return true;
    }

    /** 删除一个音，同小节后面的音前移补位，再重排并补齐。 */
    public static boolean rippleDelete(List<ComparisonEngine.ReferenceNote> notes, int index, int beatsPerBar, int tempo) {
        return rippleDelete(notes, index, beatsPerBar, 4, tempo);
    }

    public static boolean rippleDelete(List<ComparisonEngine.ReferenceNote> notes, int index, int beatsPerBar, int beatUnit, int tempo) {
        if (notes == null || index < 0 || index >= notes.size()) return false;
        ComparisonEngine.ReferenceNote removed = notes.remove(index);
        // The shift is at least one grid step, even for a zero-length note.
        float len = Math.max(FINE_GRID, Math.max(0f, removed.duration));
        int bar = barOf(removed);
        float pos = Math.max(0f, removed.beatPos);
        // Every note of that bar starting after the removed one moves left by len, whatever its
        // staff or voice; positions never go below 0.
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            if (barOf(n) == bar && Math.max(0f, n.beatPos) > EPS + pos) {
                n.beatPos = Math.max(0f, n.beatPos - len);
            }
        }
        // The shortened bar tail is filled with rests by the middle step, and the final relayout
        // positions them.
        relayoutForSheet(notes, beatsPerBar, beatUnit, tempo);
        fillGapsForSheet(notes, beatsPerBar, beatUnit);
        relayoutForSheet(notes, beatsPerBar, beatUnit, tempo);
        return true;
    }

    /** 在 after 之后插入时的位置、所需拍数、右邻空隙与右邻休止符可用拍数。 */
    public static InsertProbe probeInsert(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int beatsPerBar) {
        return probeInsert(notes, after, duration, beatsPerBar, 4);
    }

    public static InsertProbe probeInsert(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int beatsPerBar, int beatUnit) {
        float perQ = perQuarters(beatsPerBar, beatUnit);
        InsertProbe probe = new InsertProbe();
        // need is the normalized duration and never below 0.25.
        float need = Math.max(FINE_GRID, normDurQ(duration, perQ));
        probe.needBeats = need;
        if (notes == null || notes.isEmpty()) {
            probe.at = 0;
            probe.bar = 1;
            probe.beatPos = 0f;
            probe.gapBeats = perQ;
            probe.gapEnough = true;
            probe.restEnough = true;
            return probe;
        }
        // after = -1 inserts at the front; values past the end append.
        int at = Math.max(0, Math.min(after + 1, notes.size()));
        probe.at = at;
        if (at == 0) {
            probe.bar = barOf(notes.get(0));
            probe.beatPos = 0f;
        } else {
            ComparisonEngine.ReferenceNote prev = notes.get(at - 1);
            probe.bar = barOf(prev);
            // The insert point is the previous note's end, using at least 0.25 for its length, in
            // that note's bar; it may exceed the bar length, which a later relayout carries into
            // the next bar.
            probe.beatPos = Math.max(0f, prev.beatPos) + Math.max(FINE_GRID, prev.duration);
        }
        // The right neighbour is simply the next list entry, of any staff or voice; it only counts
        // when it is in the same bar.
        boolean rightInBar = at < notes.size() && barOf(notes.get(at)) == probe.bar;
        if (rightInBar) {
            ComparisonEngine.ReferenceNote right = notes.get(at);
            float rightPos = Math.max(0f, right.beatPos);
            // A neighbour that starts before the insert point leaves a gap of 0 rather than a
            // negative one.
            probe.gapBeats = Math.max(0f, (rightPos < probe.beatPos ? probe.beatPos : rightPos) - probe.beatPos);
            // With perQ 4, a previous note at 1 of length 1 and a 1-beat rest at 2, gap is 0 and
            // restBeats is 1, so a 0.5 insert has restEnough but not gapEnough.
            if (isRest(right)) probe.restBeats = probe.gapBeats + Math.max(0f, right.duration);
        } else {
            // Without a neighbour in the bar, free space runs to the barline.
            probe.gapBeats = Math.max(0f, perQ - probe.beatPos);
        }
        probe.gapEnough = probe.gapBeats + EPS >= need;
        probe.restEnough = probe.restBeats + EPS >= need;
        return probe;
    }

    /** 在 after 之后插入一个音，同行同小节后面的音整体后移；返回新音的下标。 */
    public static int insertNote(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int tempo) {
        return insertNote(notes, after, duration, midi, beatsPerBar, 4, tempo);
    }

    public static int insertNote(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo) {
        return insertNoteDeclared(notes, after, duration, midi, beatsPerBar, beatUnit, tempo, UNSET, UNSET, UNSET);
    }

    public static int insertNoteDeclared(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo, int declaredStaff, int declaredVoice, int declaredClef) {
        float perQ = perQuarters(beatsPerBar, beatUnit);
        float need = Math.max(FINE_GRID, normDurQ(duration, perQ));
        if (notes == null) return -1;
        // Same insert-point rule as probeInsert.
        int at = Math.max(0, Math.min(after + 1, notes.size()));
        int bar;
        float beatPos;
        if (notes.isEmpty()) {
            at = 0;
            bar = 1;
            beatPos = 0f;
        } else if (at != 0) {
            ComparisonEngine.ReferenceNote prev = notes.get(at - 1);
            bar = barOf(prev);
            beatPos = Math.max(0f, prev.beatPos) + Math.max(FINE_GRID, prev.duration);
        } else {
            bar = barOf(notes.get(0));
            beatPos = 0f;
        }
        // Placement is resolved before shifting, while notes still sit at their old positions.
        InsertPlacement placement = resolveInsertPlacement(notes, at, bar, beatPos, declaredStaff, declaredVoice, declaredClef);
        // In this mode the row is always pushed right by the full length, whatever gap exists; an
        // overfull bar is then handled by the relayout in placeInsertAt.
        shiftRowInBar(notes, at, bar, need, placement);
        return placeInsertAt(notes, at, bar, beatPos, need, midi, false, perQ, beatQuarters(beatUnit), tempo, placement);
    }

    /** 插入时先吃掉右邻同小节的休止符，不够再后移；asRest=true 时插入的是休止符。 */
    public static int insertNotePreferRest(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo, boolean asRest) {
        return insertNotePreferRestDeclared(notes, after, duration, midi, beatsPerBar, beatUnit, tempo, asRest, UNSET, UNSET, UNSET);
    }

    public static int insertNotePreferRest(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int tempo, boolean asRest) {
        return insertNotePreferRest(notes, after, duration, midi, beatsPerBar, 4, tempo, asRest);
    }

    public static int insertNotePreferRestDeclared(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo, boolean asRest, int declaredStaff, int declaredVoice, int declaredClef) {
        if (notes == null) return -1;
        float perQ = perQuarters(beatsPerBar, beatUnit);
        float need = Math.max(FINE_GRID, normDurQ(duration, perQ));
        InsertProbe probe = probeInsert(notes, after, need, beatsPerBar, beatUnit);
        int at = probe.at;
        InsertPlacement placement = resolveInsertPlacement(notes, at, probe.bar, probe.beatPos, declaredStaff, declaredVoice, declaredClef);
        // Any free gap counts as already covered.
        float covered = Math.max(0f, probe.gapBeats);
        // Only a rest at the insert index, in the same bar and in the placement's staff and voice,
        // can be consumed.
        if (at < notes.size() && isRest(notes.get(at)) && barOf(notes.get(at)) == probe.bar && inRow(notes.get(at), placement)) {
            ComparisonEngine.ReferenceNote rest = notes.get(at);
            // The rest is first moved up to the insert point if it started earlier.
            rest.beatPos = Math.max(Math.max(0f, rest.beatPos), probe.beatPos);
            float restDur = Math.max(0f, rest.duration);
            // With need 1, gap 0 and a 2-beat rest, eat is 1: the rest shrinks to 1 beat starting
            // right after the new note and nothing shifts. A 0.5-beat rest is removed instead and
            // the row shifts by the remaining 0.5.
            float eat = Math.min(restDur, Math.max(0f, need - covered));
            if (eat > EPS) {
                covered += eat;
                float left = restDur - eat;
                if (left <= EPS) {
                    // After removal, index at names the next entry, which is where the new note is
                    // placed.
                    notes.remove(at);
                } else {
                    rest.duration = left;
                    rest.beatPos = probe.beatPos + need;
                }
            }
        }
        // Whatever the gap and the rest could not absorb is made up by pushing the row right.
        float shift = Math.max(0f, need - covered);
        shiftRowInBar(notes, at, probe.bar, shift, placement);
        // When asRest is true the midi argument is not used.
        return placeInsertAt(notes, at, probe.bar, probe.beatPos, need, midi, asRest, perQ, beatQuarters(beatUnit), tempo, placement);
    }

    /** 插入时先缩短右邻同小节的实音，不够再后移。 */
    public static int insertNoteShrinkRight(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int tempo) {
        return insertNoteShrinkRight(notes, after, duration, midi, beatsPerBar, 4, tempo);
    }

    public static int insertNoteShrinkRight(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo) {
        return insertNoteShrinkRightDeclared(notes, after, duration, midi, beatsPerBar, beatUnit, tempo, UNSET, UNSET, UNSET);
    }

    public static int insertNoteShrinkRightDeclared(List<ComparisonEngine.ReferenceNote> notes, int after, float duration, int midi, int beatsPerBar, int beatUnit, int tempo, int declaredStaff, int declaredVoice, int declaredClef) {
        if (notes == null) return -1;
        float perQ = perQuarters(beatsPerBar, beatUnit);
        float need = Math.max(FINE_GRID, normDurQ(duration, perQ));
        InsertProbe probe = probeInsert(notes, after, need, beatsPerBar, beatUnit);
        int at = probe.at;
        InsertPlacement placement = resolveInsertPlacement(notes, at, probe.bar, probe.beatPos, declaredStaff, declaredVoice, declaredClef);
        // shift is the part of need not covered by the gap.
        float shift = Math.max(0f, need - Math.max(0f, probe.gapBeats));
        if (at < notes.size() && shift > EPS) {
            ComparisonEngine.ReferenceNote right = notes.get(at);
            // Only a real note at the insert index, in the same bar and placement row, is
            // shortened.
            if (barOf(right) == probe.bar && !isRest(right) && inRow(right, placement)) {
                float rightDur = Math.max(0f, right.duration);
                float cut = Math.min(rightDur, shift);
                float left = rightDur - cut;
                // The right note is cut only if some of it remains: with need 1, gap 0 and a
                // 2-beat right note it becomes 1 beat starting after the insert and nothing
                // shifts; a right note of 1 beat or less is left alone and the row shifts by the
                // full amount.
                if (left > EPS) {
                    right.duration = left;
                    right.beatPos = probe.beatPos + need;
                    shift -= cut;
                }
            }
        }
        if (shift > EPS) {
            shiftRowInBar(notes, at, probe.bar, shift, placement);
        }
        return placeInsertAt(notes, at, probe.bar, probe.beatPos, need, midi, false, perQ, beatQuarters(beatUnit), tempo, placement);
    }

    /** 音是否属于放置结果的谱与声部。 */
    private static boolean inRow(ComparisonEngine.ReferenceNote n, InsertPlacement placement) {
        // A placement staff or voice below 1 is compared as 1, matching staffOf and voiceOf.
        return staffOf(n) == Math.max(1, placement.staff) && voiceOf(n) == Math.max(1, placement.voice);
    }

    /** 把 from 起、同小节同谱同声部的音后移 shift 拍。 */
    private static void shiftRowInBar(List<ComparisonEngine.ReferenceNote> notes, int from, int bar, float shift, InsertPlacement placement) {
        // A null placement or a shift within EPS does nothing.
        if (notes == null || placement == null || !(shift > EPS)) return;
        int voice = Math.max(1, placement.voice);
        int staff = Math.max(1, placement.staff);
        // Only entries at or after from are moved; same-row notes earlier in the list stay put
        // even in the same bar.
        for (int i = Math.max(0, from); i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            if (barOf(n) == bar && staffOf(n) == staff && voiceOf(n) == voice) {
                n.beatPos = Math.max(0f, n.beatPos) + shift;
            }
        }
    }

    /** 放入新音（或休止符），重排、补齐、再重排，返回新音最终的下标。 */
    private static int placeInsertAt(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos, float duration, int midi, boolean asRest, float perQ, float beatQ, int tempo, InsertPlacement placement) {
        if (notes == null || placement == null) return -1;
        int index = Math.max(0, Math.min(at, notes.size()));
        ComparisonEngine.ReferenceNote note;
        if (asRest) {
            // The note is created in the insert bar; the other constructor arguments are fixed.
            note = new ComparisonEngine.ReferenceNote(REST_MIDI, 0f, duration, bar, 1, 0);
        } else {
            note = new ComparisonEngine.ReferenceNote(midi, 0f, duration, bar, 1, 0);
        }
        note.beatPos = beatPos;
        note.isRest = asRest;
        if (asRest) note.noteName = "R";
        note.staff = placement.staff;
        note.voice = placement.voice;
        note.clef = placement.clef;
        // Relayout treats list order as time order within a row, so this index decides where the
        // note lands among its row's notes.
        notes.add(index, note);
        // The Core variants take perQ and beatQ directly for the relayout, fill, relayout cycle.
        relayoutForSheetCore(notes, perQ, tempo);
        fillGapsForSheetCore(notes, perQ, beatQ);
        relayoutForSheetCore(notes, perQ, tempo);
        // The index is looked up again because relayout and fill reorder the list; if the note is
        // not found, the clamped insert index is returned.
        int found = notes.indexOf(note);
        return found < 0 ? Math.max(0, Math.min(index, notes.size() - 1)) : found;
    }

    /**
     * 决定插入音的谱/声部/谱号：有声明值用声明值；否则按同声部最近的锚点音
     * （同小节左侧 → 同小节右侧 → 之前的小节）取值，都找不到时为兜底默认值。
     */
    public static InsertPlacement resolveInsertPlacement(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos, int declaredStaff, int declaredVoice, int declaredClef) {
        int targetBar = Math.max(1, bar);
        int clef = 0;
        int index = notes == null ? 0 : Math.max(0, Math.min(at, notes.size()));
        int voice;
        if (declaredVoice != UNSET) {
            voice = Math.max(1, declaredVoice);
        } else {
            // Without a declared voice, it comes from the nearest note of any voice: left in the
            // bar, then right in the bar, then earlier bars; no such note gives voice 1.
            int seed = nearestVoiceSeed(notes, index, targetBar, beatPos);
            voice = seed >= 0 ? voiceOf(notes.get(seed)) : 1;
        }
        // staffFilter narrows the anchor search only when a staff is declared.
        int staffFilter = declaredStaff != UNSET ? Math.max(1, declaredStaff) : UNSET;
        String source;
        int anchor;
        if (declaredStaff != UNSET) {
            source = SRC_DECLARED;
            // With both staff and clef declared no anchor is searched and anchorIndex is -1; with
            // only the staff declared, an anchor on that staff supplies the clef.
            anchor = declaredClef == UNSET ? firstAnchor(notes, index, targetBar, beatPos, voice, staffFilter) : -1;
        } else {
            // Without a declared staff, the anchor is the nearest note in the chosen voice on any
            // staff and its side names the source; no anchor gives FALLBACK, staff 1 and clef 0.
            anchor = firstAnchor(notes, index, targetBar, beatPos, voice, UNSET);
            source = anchor < 0 ? SRC_FALLBACK : anchorSource(notes, index, targetBar, beatPos, voice, anchor);
        }
        int staff = declaredStaff != UNSET ? Math.max(1, declaredStaff) : (anchor >= 0 ? staffOf(notes.get(anchor)) : 1);
        if (declaredClef != UNSET) {
            clef = declaredClef;
        } else if (anchor >= 0) {
            clef = notes.get(anchor).clef;
        }
        InsertPlacement placement = new InsertPlacement(staff, voice, clef, source, anchor);
        // Written on every call, so only the latest placement is kept; the counter grows once per
        // fallback until resetInsertTrace.
        LAST_INSERT_PLACEMENT = placement;
        if (placement.fallback) INSERT_FALLBACK_COUNT++;
        return placement;
    }

    public static InsertPlacement lastInsertPlacement() {
        return LAST_INSERT_PLACEMENT;
    }

    public static boolean lastInsertWasFallback() {
        InsertPlacement placement = LAST_INSERT_PLACEMENT;
        return placement != null && placement.fallback;
    }

    public static int insertFallbackCount() {
        return INSERT_FALLBACK_COUNT;
    }

    public static void resetInsertTrace() {
        LAST_INSERT_PLACEMENT = null;
        INSERT_FALLBACK_COUNT = 0;
    }

    private static int firstAnchor(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos, int voice, int staff) {
        int left = nearestIdx(notes, at, bar, beatPos, voice, SIDE_LEFT, staff);
        if (left >= 0) return left;
        int right = nearestIdx(notes, at, bar, beatPos, voice, SIDE_RIGHT, staff);
        if (right >= 0) return right;
        return nearestIdx(notes, at, bar, beatPos, voice, SIDE_PREV, staff);
    }

    /**
     * Re-runs the left and right searches without a staff filter to report which side produced the
     * anchor; anything else is reported as an earlier bar.
     */
    private static String anchorSource(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos, int voice, int anchor) {
        if (nearestIdx(notes, at, bar, beatPos, voice, SIDE_LEFT, UNSET) == anchor) return SRC_LEFT_IN_BAR;
        if (nearestIdx(notes, at, bar, beatPos, voice, SIDE_RIGHT, UNSET) == anchor) return SRC_RIGHT_IN_BAR;
        return SRC_PREV_IN_SCORE;
    }

    /** 不限声部的最近音，用来决定插入音的声部。 */
    private static int nearestVoiceSeed(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos) {
        int left = nearestIdx(notes, at, bar, beatPos, UNSET, SIDE_LEFT, UNSET);
        if (left >= 0) return left;
        int right = nearestIdx(notes, at, bar, beatPos, UNSET, SIDE_RIGHT, UNSET);
        if (right >= 0) return right;
        return nearestIdx(notes, at, bar, beatPos, UNSET, SIDE_PREV, UNSET);
    }

    /** 在指定方向上找离插点最近的音（可按声部、谱过滤，UNSET 表示不限）。 */
    private static int nearestIdx(List<ComparisonEngine.ReferenceNote> notes, int at, int bar, float beatPos, int voice, int side, int staff) {
        if (notes == null || notes.isEmpty()) return -1;
        int targetBar = Math.max(1, bar);
        float target = Math.max(0f, beatPos);
        int best = -1;
        for (int i = 0; i < notes.size(); i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            if (n == null) continue;
            // UNSET for voice or staff turns that filter off.
            if (voice != UNSET && voiceOf(n) != voice) continue;
            if (staff != UNSET && staffOf(n) != staff) continue;
            int nBar = barOf(n);
            float pos = Math.max(0f, n.beatPos);
            boolean inSide;
            // LEFT means same bar and strictly before the insert point, RIGHT means same bar at or
            // after it, and anything else means an earlier bar; later bars are never searched.
            if (side == SIDE_LEFT) {
                inSide = nBar == targetBar && pos < target - EPS;
            } else if (side == SIDE_RIGHT) {
                inSide = nBar == targetBar && pos >= target - EPS;
            } else {
                inSide = nBar < targetBar;
            }
            if (inSide && (best < 0 || nearer(n, i, notes.get(best), best, at, side))) best = i;
        }
        return best;
    }

    /** a 是否比 b 更靠近插点：先比拍位（之前小节时先比小节），再比下标距离，最后下标小者优先。 */
    private static boolean nearer(ComparisonEngine.ReferenceNote a, int aIndex, ComparisonEngine.ReferenceNote b, int bIndex, int at, int side) {
        int barA = barOf(a), barB = barOf(b);
        float posA = Math.max(0f, a.beatPos), posB = Math.max(0f, b.beatPos);
        // On the left the largest position wins and on the right the smallest, so the note closest
        // to the insert point is chosen.
        if (side == SIDE_LEFT) {
            if (posA > posB + EPS) return true;
            if (posA < posB - EPS) return false;
        } else if (side == SIDE_RIGHT) {
            if (posA < posB - EPS) return true;
            if (posA > posB + EPS) return false;
        } else {
            // For earlier bars the latest bar wins, then the latest position within it.
            if (barA > barB) return true;
            if (barA < barB) return false;
            if (posA > posB + EPS) return true;
            if (posA < posB - EPS) return false;
        }
        // Ties on position fall back to list distance from at, then to the lower index: notes at
        // indices 3 and 7 with at = 5 are equally far, so index 3 wins.
        int distA = Math.abs(aIndex - at), distB = Math.abs(bIndex - at);
        if (distA != distB) return distA < distB;
        return aIndex < bIndex;
    }

    /** 时值对应的谱面符号：w 全音符、h 二分、q 四分、e 八分、s 十六分，带 . 为附点。 */
    public static String symbolOf(float beats) {
        // Each threshold sits midway between neighbouring note values: 3.2 gives "h.", 1.5 gives
        // "q.", 0.6 gives "e" and 0.3 gives "s".
        if (beats >= 3.5f) return "w";
        if (beats >= 2.5f) return "h.";
        if (beats >= 1.75f) return "h";
        if (beats >= 1.25f) return "q.";
        if (beats >= 0.75f) return "q";
        if (beats >= 0.4375f) return "e";
        if (beats >= 0.3125f) return "s.";
        return "s";
    }
}
