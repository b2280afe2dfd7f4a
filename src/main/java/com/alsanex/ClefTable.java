package com.alsanex;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClefTable {

    public static final int SIGN_G    = 0;
    public static final int SIGN_F    = 1;
    public static final int SIGN_C    = 2;
    public static final int SIGN_UNKNOWN = -1;

    public static final int LINE_MIN = 1;
    public static final int LINE_MAX = 5;
    public static final int OCTAVE_CHANGE_MIN = -2;
    public static final int OCTAVE_CHANGE_MAX = 2;

    /**
     * Sentinels for null or unknown clefs; the two Integer.MIN_VALUE ones must be checked before
     * use, since adding an offset to them overflows.
     */
    public static final int LETTER_UNKNOWN     = -1;
    public static final int BASE_UNKNOWN       = Integer.MIN_VALUE;
    public static final int POS_UNKNOWN        = Integer.MIN_VALUE;
    public static final String NAME_UNKNOWN     = "未知谱号";

    /**
     * Position in this array is the legacy clef index: ofLegacy(i) parses LEGACY_SPECS[i], and the
     * TABLE rows for these four specs carry the same index in their last column, so legacyIndexOf
     * returns i again.
     */
    public static final String[] LEGACY_SPECS  = { "G2", "F4", "C3", "C4" };

    private static final char[] SIGN_CHARS = { 'G', 'F', 'C' };
    private static final String[] OCT_SUFFIX = {
        "（低两个八度）",  // octaveChange = -2
        "（低八度）",      // octaveChange = -1
        "",                // octaveChange =  0
        "（高八度）",      // octaveChange = +1
        "（高两个八度）",  // octaveChange = +2
    };

    /**
     * Added by posOfMidi to a staff position, so the note on the bottom line (staff position 0)
     * gets position 2.
     */
    public static final int POS_OFFSET = 2;

    public static final class Clef {

        public final int  sign, line, octaveChange;
        public final int  legacyIndex;
        /**
         * Null marks an unknown clef; each accessor below checks it first and falls back to a
         * sentinel.
         */
        private final Entry  e;
        private final String raw;
        /**
         * Null for clefs built from a TABLE row; holds the failure reason otherwise.
         */
        private final String reason;

        private Clef(int sign, int line, int octaveChange, int legacyIndex, Entry e, String raw, String reason) {
            this.sign = sign; this.line = line; this.octaveChange = octaveChange;
            this.legacyIndex = legacyIndex; this.e = e; this.raw = raw; this.reason = reason;
        }

        /**
         * Base is the diatonic step index of the bottom staff line, taken only from the table
         * entry; octaveChange does not enter it, only name() and spec().
         */
        public int base()         { return e == null ? BASE_UNKNOWN : e.base(); }
        public int bottomLetter() { return e == null ? LETTER_UNKNOWN : e.bottomLetter; }
        public int bottomOctave() { return e == null ? BASE_UNKNOWN : e.bottomOctave; }

        public boolean isKnown() { return e != null; }
        public int lineFromTop() { return 5 - line + 1; }

        public String name() {
            if (e == null) return NAME_UNKNOWN;
            // octaveChange + 2 maps -2..2 onto suffix indices 0..4; clefs with an entry have
            // octaveChange in that range because of() rejects others before attaching one, and
            // parse0 uses 0.
            return e.name + ClefTable.octaveSuffixes()[octaveChange + 2];
        }

        public String raw() { return raw; }
        /**
         * Returns char 0 for SIGN_UNKNOWN or any sign outside the three letters.
         */
        public char signChar() { if (sign < 0 || sign >= ClefTable.signChars().length) return (char) 0; return ClefTable.signChars()[sign]; }
        public String spec() {
            if (e == null) return "?";  // 未知谱号返回 "?"
            StringBuilder b = new StringBuilder()
                .append(signChar()).append(line);
            if (octaveChange != 0) {
                b.append('[').append(octaveChange > 0 ? "+" : "")
                 .append(octaveChange).append(']');
            }
            return b.toString();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (e == null) {
                // 未知谱号：不返回 null，返回可读描述
                sb.append("Clef(").append("未知,").append(reason == null ? "" : reason)
                  .append(",raw=").append(raw);
            } else {
                // Known clef, e.g. the bass clef prints "Clef(F4 低音谱 base=18 legacy=1)".
                sb.append("Clef(").append(spec()).append(" ").append(name())
                  .append(" base=").append(base())
                  .append(" legacy=").append(legacyIndex);
            }
            return sb.append(")").toString();
        }
        
        public String unknownReason() { return reason; }
    }

    /**
     * Ten sign/line pairs; G3 to G5, F1 and F2 are absent, so of() reports them as outside the
     * table. bottomLetter counts 0=C..6=B, so the G2 row gives base 4*7 + 2 = 30, E4 on the bottom
     * line.
     */
    private static final Entry[] TABLE = {
        // sign,  line, 名称,            bottomLetter, bottomOctave, legacyIndex
        new Entry(SIGN_G, 1, "法式高音谱",   4, 4, -1),
        new Entry(SIGN_G, 2, "高音谱",       2, 4,  0),  // LEGACY 索引 0
        new Entry(SIGN_F, 3, "上低音谱(F)",  6, 2, -1),
        new Entry(SIGN_F, 4, "低音谱",       4, 2,  1),  // LEGACY 索引 1
        new Entry(SIGN_F, 5, "次低音谱",     2, 2, -1),
        new Entry(SIGN_C, 1, "女高音谱",     0, 4, -1),
        new Entry(SIGN_C, 2, "次女高音谱",   5, 3, -1),
        new Entry(SIGN_C, 3, "中音谱",       3, 3,  2),  // LEGACY 索引 2
        new Entry(SIGN_C, 4, "次中音谱",     1, 3,  3),  // LEGACY 索引 3
        new Entry(SIGN_C, 5, "上低音谱(C)",  6, 2, -1),
    };

    // VexFlow 谱号写法 → lineShift；standardBase = 30 - 2*lineShift
    public static final String[] VEXFLOW_LINE_SHIFT_SPECS = { "G2","G1","C1","C2","C3","C4","C5","F3","F4","F5" };
    /**
     * Parallel to VEXFLOW_LINE_SHIFT_SPECS by index; standardBase turns a shift into a base, e.g.
     * F4 with shift 6 gives 30 - 12 = 18, which equals the table's 2*7 + 4.
     */
    public static final int[]    VEXFLOW_LINE_SHIFT       = {  0, -1,  1,  2,  3,  4,  5,  5,  6,  7 };

    // 音级（pitch class 0..11）→ 字母（0=C .. 6=B）/ 是否升号；字母 → 音级
    private static final int[] PC_LETTER = { 0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6 };
    /**
     * PC_LETTER maps a sharp to the letter below it (pitch class 1 gives letter 0, C) and PC_SHARP
     * flags those five pitch classes; LETTER_PC goes back from a letter to its natural pitch class
     * only.
     */
    private static final boolean[] PC_SHARP = { false, true, false, true, false, false, true, false, true, false, true, false };
    private static final int[] LETTER_PC = { 0, 2, 4, 5, 7, 9, 11 };
    
    /**
     * Upper bound on stored log lines; report() drops lines past it but still counts them.
     */
    private static final int LOG_MAX = 64;
    /**
     * Volatile so a Reporter set on one thread is seen by report() on others.
     */
    private static volatile Reporter reporter;
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts every report() call regardless of LOG's cap; resetUnknownCount and clearUnknownLog
     * reset the count and the log separately.
     */
    private static final AtomicInteger UNKNOWN_COUNT = new AtomicInteger();

    private ClefTable() { }

    /**
     * Returns the shared arrays themselves, which name() and signChar() also index, so callers
     * must not write into them.
     */
    public static String[] octaveSuffixes() { return OCT_SUFFIX; }
    public static char[] signChars() { return SIGN_CHARS; }
    public static int base(Clef c)                  { return c == null ? BASE_UNKNOWN : c.base(); }
    /**
     * A parse failure is reported once and base() then yields BASE_UNKNOWN.
     */
    public static int baseOf(String s)               { return base(parse(s)); }
    public static int bottomLetter(Clef c)            { return c == null ? LETTER_UNKNOWN : c.bottomLetter(); }
    public static int bottomOctave(Clef c)            { return c == null ? BASE_UNKNOWN : c.bottomOctave(); }
    public static void clearUnknownLog()              { synchronized (LOG) { LOG.clear(); } }
    public static boolean isKnown(Clef c)              { return c != null && c.isKnown(); }
    /**
     * The double modulo keeps negative numbers in 0..11, e.g. -1 gives 11 (B, not sharp).
     */
    public static boolean isSharpPitchClass(int midi) { int pc = ((midi % 12) + 12) % 12; return PC_SHARP[pc]; }
    public static int[] legacyBases() {
        int[] b = new int[LEGACY_SPECS.length];
        // The four built-in specs are all in TABLE, so these parse0 calls do not report.
        for (int i = 0; i < b.length; i++) b[i] = base(parse0(LEGACY_SPECS[i]));
        return b;
    }
    public static int legacyIndexOf(Clef c)           { return c == null ? -1 : c.legacyIndex; }
    public static String[] legacyNames() {
        String[] n = new String[LEGACY_SPECS.length];
        for (int i = 0; i < n.length; i++) n[i] = name(parse0(LEGACY_SPECS[i]));
        return n;
    }
    public static int letterOfPitchClass(int pc)      { int x = ((pc % 12) + 12) % 12; return PC_LETTER[x]; }
    /**
     * Letter of the note step lines or spaces above the bottom line; the last step wraps
     * negatives, e.g. G2 (bottom letter 2) with step -3 gives -1, then 6 (B).
     */
    public static int letterOfStep(int step, Clef c)   { int lb = bottomLetter(c); if (lb == LETTER_UNKNOWN) return LETTER_UNKNOWN; int l = (lb + step) % 7; return l < 0 ? l + 7 : l; }
    public static int lineFromTop(Clef c)              { return c == null ? 0 : c.lineFromTop(); }
    public static int lineOf(Clef c)                  { return c == null ? 0 : c.line; }
    /**
     * Matches the clef's spec text exactly, so octave-shifted clefs such as "G2[-1]" and unknown
     * clefs ("?") find no entry and give POS_UNKNOWN.
     */
    public static int lineShiftOf(Clef c) {
        String s = specOf(c);
        for (int i = 0; i < VEXFLOW_LINE_SHIFT_SPECS.length; i++)
            if (VEXFLOW_LINE_SHIFT_SPECS[i].equals(s)) return VEXFLOW_LINE_SHIFT[i];
        return POS_UNKNOWN;
    }
    // 谱表位置 → MIDI；未知谱号 → BASE_UNKNOWN
    public static int midiOfStaffPos(int staffPos, Clef c) {
        // Staff position counts lines and spaces from the bottom line; for G2 (base 30) position 0
        // gives n 30, octave 4, letter 2, so (4+1)*12 + 4 = 64.
        if (!isKnown(c)) return BASE_UNKNOWN;
        int n = base(c) + staffPos;
        // 向下取整除以 7
        int oct = n / 7; if (n - oct * 7 != 0 && (n ^ 7) < 0) oct--;
        int letter = n - oct * 7;
        // Octave -1 starts at MIDI 0, hence oct + 1.
        return (oct + 1) * 12 + LETTER_PC[letter];
    }
    public static String name(Clef c)                 { return c == null ? NAME_UNKNOWN : c.name(); }
    public static String nameOf(String s)             { return name(parse(s)); }
    public static int octaveChangeOf(Clef c)          { return c == null ? 0 : c.octaveChange; }
    /**
     * Expects a non-negative MIDI number; 60 gives 4 and 59 gives 3.
     */
    public static int octaveOfMidi(int midi)          { return midi / 12 - 1; }

    /**
     * Checks run sign, then line, then octave range, so only the first failure is reported; a
     * valid pair missing from TABLE is reported as outside the table. raw rebuilds the input text,
     * e.g. (SIGN_F, 4, -1) gives "F4[-1]".
     */
    public static Clef of(int sign, int line, int octaveChange) {
        String raw = new StringBuilder()
            .append(sign == SIGN_G ? "G" : sign == SIGN_F ? "F" : sign == SIGN_C ? "C" : "?")
            .append(line)
            .append(octaveChange == 0 ? "" : "[" + octaveChange + "]")
            .toString();
        if (sign != SIGN_G && sign != SIGN_F && sign != SIGN_C) {
            report("记号不在 {G,F,C} 内", raw);
            return new Clef(SIGN_UNKNOWN, line, octaveChange, -1, null, raw, "记号不在 {G,F,C} 内");
        }
        if (line < LINE_MIN || line > LINE_MAX) {
            report("线号不在 1..5 内", raw);
            return new Clef(sign, line, octaveChange, -1, null, raw, "线号不在 1..5 内");
        }
        if (octaveChange < OCTAVE_CHANGE_MIN || octaveChange > OCTAVE_CHANGE_MAX) {
            report("八度记号不在 -2..2 内", raw);
            return new Clef(sign, line, octaveChange, -1, null, raw, "八度记号不在 -2..2 内");
        }
        for (Entry t : TABLE) if (t.sign == sign && t.line == line) return new Clef(sign, line, octaveChange, t.legacyIndex, t, raw, null);
        report("表外谱号（未收录 sign+line）", raw);
        return new Clef(sign, line, octaveChange, -1, null, raw, "表外谱号（未收录）");
    }

    public static Clef ofLegacy(int clefIndex) {
        if (clefIndex < 0 || clefIndex >= LEGACY_SPECS.length) {
            report("旧谱号下标越界（仅 0..3 合法）", String.valueOf(clefIndex));
            return new Clef(SIGN_UNKNOWN, 0, 0, -1, null, String.valueOf(clefIndex), "旧下标越界");
        }
        return parse0(LEGACY_SPECS[clefIndex]);
    }
    /**
     * Takes a letter, case-insensitive, then a line number and an optional bracketed octave
     * change, e.g. " g2 [ -1 ] " gives G, 2, -1; text starting with a digit or sign is read as a
     * legacy index, so "1" gives the bass clef.
     */
    public static Clef parse(String spec) {
        if (spec == null) { report("谱号写法为 null", "null"); return unknownRaw("null", "空写法"); }
        String s = spec.trim();
        if (s.isEmpty()) { report("谱号写法为空", spec); return unknownRaw(s, "空写法"); }

        char first = s.charAt(0);
        // A lone "+" or "-1x" fails Integer.parseInt and is reported as unparseable; "-1" parses
        // but ofLegacy rejects it.
        if (first == '+' || first == '-' || (first >= '0' && first <= '9')) {
            int legacy;
            try { legacy = Integer.parseInt(s); } catch (NumberFormatException e) {
                report("谱号写法不可解析", s); return unknownRaw(s, "不可解析");
            }
            return ofLegacy(legacy);
        }

        int sign = first == 'G' || first == 'g' ? SIGN_G
                 : first == 'F' || first == 'f' ? SIGN_F
                 : first == 'C' || first == 'c' ? SIGN_C
                 : SIGN_UNKNOWN;
        if (sign == SIGN_UNKNOWN) { report("谱号记号非法（非 G/F/C）", s); return unknownRaw(s, "记号非法"); }

        int i = 1;
        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') i++;
        // i == 1 means no digit follows the letter, e.g. "G" or "Gx".
        if (i == 1) { report("缺少线号", s); return unknownRaw(s, "缺少线号"); }
        int line;
        // A digit run can still fail here when it overflows int.
        try { line = Integer.parseInt(s.substring(1, i)); } catch (NumberFormatException e) {
            report("线号不可解析", s); return unknownRaw(s, "线号不可解析");
        }

        // 八度记号：空→默认 0；[n] 形式→解析 n；其它→非法
        String rest = s.substring(i).trim();
        int octaveChange = 0;
        if (!rest.isEmpty()) {
            // The length check rejects "[]"; "[+1]" parses because Integer.parseInt accepts a
            // leading plus.
            if (rest.length() >= 3 && rest.charAt(0) == '[' && rest.charAt(rest.length() - 1) == ']') {
                String inner = rest.substring(1, rest.length() - 1).trim();
                try {
                    octaveChange = Integer.parseInt(inner);
                } catch (NumberFormatException e) {
                    report("八度记号不可解析", s); return unknownRaw(s, "八度记号不可解析");
                }
            } else {
                report("八度记号写法非法（应为 [+n] / [-n]）", s); return unknownRaw(s, "八度记号写法非法");
            }
        }

        // Out-of-range values such as "C9" or "G2[+3]" pass this parser and are rejected in of().
        return of(sign, line, octaveChange);
    }
    /**
     * E4 (64) on G2 is staff position 0, so 2 here.
     */
    public static int posOfMidi(int midi, Clef c) {
        int sp = staffPosOfMidi(midi, c);
        return sp == POS_UNKNOWN ? POS_UNKNOWN : sp + POS_OFFSET;
    }
    public static void resetUnknownCount()            { UNKNOWN_COUNT.set(0); }
    public static void setReporter(Reporter r)        { reporter = r; }
    public static char signChar(Clef c)               { return c == null ? '\0' : c.signChar(); }
    public static int signOf(Clef c)                  { return c == null ? SIGN_UNKNOWN : c.sign; }
    public static String specOf(Clef c)               { return c == null ? "?" : c.spec(); }

    /**
     * stepIndexOfMidi(64) is 30 and G2's base is 30, so E4 sits at 0; a sharp shares its natural's
     * position, C#4 (61) landing with C4 at -2.
     */
    public static int staffPosOfMidi(int midi, Clef c) {
        if (!isKnown(c)) return POS_UNKNOWN;
        return stepIndexOfMidi(midi) - base(c);
    }
    public static int staffPosOfStepIndex(int si, Clef c) {
        if (!isKnown(c)) return POS_UNKNOWN;
        return si - base(c);
    }
    /**
     * Base implied by a VexFlow line shift; shift 0 gives 30, matching G2.
     */
    public static int standardBase(int lineShift)       { return 30 - 2 * lineShift; }
    public static int standardBaseOf(Clef c) {
        int ls = lineShiftOf(c);
        return ls == POS_UNKNOWN ? BASE_UNKNOWN : standardBase(ls);
    }
    /**
     * Letter plus seven per octave, e.g. 64 gives 2 + 28 = 30.
     */
    public static int stepIndexOfMidi(int midi)         { return letterOfPitchClass(midi % 12) + 7 * octaveOfMidi(midi); }
    /**
     * Lists each VexFlow spec whose table base is unknown or differs from standardBase; empty when
     * all ten agree.
     */
    public static String[] tableVsVexflowDiff() {
        ArrayList<String> d = new ArrayList<>();
        for (int i = 0; i < VEXFLOW_LINE_SHIFT_SPECS.length; i++) {
            String spec = VEXFLOW_LINE_SHIFT_SPECS[i];
            Clef c = parse(spec);
            int after = base(c);
            int standard = standardBase(VEXFLOW_LINE_SHIFT[i]);
            if (!c.isKnown() || after != standard)
                d.add(spec + " 本表=" + after + " VexFlow=" + standard + "(lineShift " + VEXFLOW_LINE_SHIFT[i] + ")");
        }
        return d.toArray(new String[0]);
    }
    public static int unknownCount()                    { return UNKNOWN_COUNT.get(); }
    /**
     * Copy taken under the list's lock, so later report() calls do not change the returned list.
     */
    public static List<String> unknownLog()             { synchronized (LOG) { return new ArrayList<>(LOG); } }

    // 解析内置写法（如 LEGACY_SPECS），octaveChange 固定为 0
    private static Clef parse0(String legacySpec) {
        // Assumes a two-character built-in spec: a first letter other than G or F is read as C,
        // the line is one digit, and nothing is validated before the table lookup.
        int sign = legacySpec.charAt(0) == 'G' ? SIGN_G : legacySpec.charAt(0) == 'F' ? SIGN_F : SIGN_C;
        int line = legacySpec.charAt(1) - '0';
        for (Entry t : TABLE) if (t.sign == sign && t.line == line) return new Clef(sign, line, 0, t.legacyIndex, t, legacySpec, null);
        report("表外谱号（未收录 sign+line）", legacySpec);
        return new Clef(sign, line, 0, -1, null, legacySpec, "表外谱号（未收录）");
    }

    /**
     * Shared sink for every unknown-clef path, called once per unknown result.
     */
    public static void report(String reason, String raw) {
        String line = reason + " :: " + raw;
        // The size check and add run under one lock so concurrent callers cannot push the log past
        // LOG_MAX.
        synchronized (LOG) { if (LOG.size() < LOG_MAX) LOG.add(line); }
        UNKNOWN_COUNT.incrementAndGet();
        // Reads the volatile field once so a concurrent setReporter(null) cannot null it between
        // check and call; callback exceptions are swallowed so reporting never breaks parsing.
        Reporter r = reporter;
        if (r != null) { try { r.onUnknownClef(reason, raw); } catch (Throwable ignored) { } }
    }

    /**
     * Unknown clef for text that never reached of(): sign unknown, line and octave change 0.
     */
    private static Clef unknownRaw(String raw, String reason) {
        return new Clef(SIGN_UNKNOWN, 0, 0, -1, null, raw, reason);
    }

    /**
     * One TABLE row; its fields are package-private and read directly by Clef.
     */
    public static final class Entry {
        final int    sign, line, bottomLetter, bottomOctave;
        final String name;
        final int    legacyIndex;
        public Entry(int sign, int line, String name, int bottomLetter, int bottomOctave, int legacyIndex) {
            this.sign = sign; this.line = line; this.name = name;
            this.bottomLetter = bottomLetter; this.bottomOctave = bottomOctave;
            this.legacyIndex = legacyIndex;
        }
        /**
         * E.g. the C1 row: 4*7 + 0 = 28, C4 on the bottom line.
         */
        public int base() { return bottomOctave * 7 + bottomLetter; }
    }

    /**
     * Called by report() in the reporting thread, after the log and counter are updated.
     */
    public interface Reporter { void onUnknownClef(String reason, String raw); }

}
