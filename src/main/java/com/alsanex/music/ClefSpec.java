/*
 * Models a clef as a G, F or C sign, the staff line it sits on (1..5) and an octave marking
 * (-2..2), and maps it to staff positions counted in diatonic steps, where C0 is 0 and each octave
 * adds 7. Instances come from several places: of (which validates and throws), ofOrNull and
 * fromXml (which return null instead), parse (which reads canonical text, English names or legacy
 * digits) and the four legacy constants. Pitch math runs referenceDiatonic →
 * bottomLineDiatonicWritten → base. LEGACY_TABLE ties instances to the old indices 0..3.
 */
package com.alsanex.music;

import java.util.ArrayList;
import java.util.List;

/**
 * 谱号规范：用 音名（G/F/C）× 压线（1..5）× 八度记号（-2..2）描述任意谱号，
 * 并给出底线音级、记谱偏移 {@link #base()}、中文名称、规范文本与解析。
 *
 * <h2>音名/八度（diatonic）</h2>
 * 音级 {@code dia = octave*7 + letterIndex}（C=0,D=1,...,B=6；C0=0, C4=28）。
 * 谱号所压线上的音级固定：
 * <pre>
 *   G 谱号：G4 = 4*7+4 = 32
 *   F 谱号：F3 = 3*7+3 = 24
 *   C 谱号：C4 = 4*7+0 = 28
 * </pre>
 * 相邻两线相差 2 个音级，因此底线音级 = 参照音级 - (line-1)*2。
 *
 * <h2>旧索引</h2>
 * 常量 {@code G2/F4/C3/C4} 对应旧索引 0..3，其 {@link #base()} 依次为
 * {@code 30, 18, 24, 22}；{@link #main} 会逐值对照。
 */
public final class ClefSpec {

    /** 谱号符号。 */
    public static final char SIGN_G = 'G';
    public static final char SIGN_F = 'F';
    public static final char SIGN_C = 'C';

    /** 八度记号范围 -2..2，超范围 of() 抛异常。 */
    public static final int OCT_MIN = -2;
    public static final int OCT_MAX = 2;

    /** 各谱号默认压线：G=第2线、F=第4线、C=第3线。 */
    public static final int DEFAULT_LINE_G = 2;
    public static final int DEFAULT_LINE_F = 4;
    public static final int DEFAULT_LINE_C = 3;

    /**
     * A letter's position in this string is its letter index (C=0 ... B=6), so indexOf parses a
     * letter and charAt turns an index back into one; indexOf yields -1 for any other character.
     */
    public static final String LETTERS = "CDEFGAB";

    /** 各音名从 C 起的半音数。 */
    private static final int[] LETTER_SEMITONE = {0, 2, 4, 5, 7, 9, 11};

    /**
     * Every instance holds an upper-case G/F/C sign, a line in 1..5 and an octave change in -2..2,
     * because the private constructor is reached only from of after its checks and from the four
     * legacy constants.
     */
    public final char sign;
    public final int line;
    public final int octaveChange;

    private ClefSpec(char sign, int line, int octaveChange) {
        this.sign = sign;
        this.line = line;
        this.octaveChange = octaveChange;
    }

    /**
     * 构造规范谱号；音名不区分大小写。
     *
     * @throws IllegalArgumentException 音名非法 / 压线越界 / 八度记号越界
     */
    public static ClefSpec of(char sign, int line, int octaveChange) {
        char s = Character.toUpperCase(sign);
        if (s != SIGN_G && s != SIGN_F && s != SIGN_C) {
            throw new IllegalArgumentException("谱号字符只能是 G/F/C，收到：" + sign);
        }
        if (line < 1 || line > 5) {
            throw new IllegalArgumentException("谱号压线只能是 1..5，收到：" + line);
        }
        if (octaveChange < OCT_MIN || octaveChange > OCT_MAX) {
            throw new IllegalArgumentException("八度记号只能是 " + OCT_MIN + ".." + OCT_MAX + "，收到：" + octaveChange);
        }
        return new ClefSpec(s, line, octaveChange);
    }

    /** 同 {@link #of}，参数非法返回 null。 */
    public static ClefSpec ofOrNull(char sign, int line, int octaveChange) {
        // of throws only IllegalArgumentException for bad input, and catching RuntimeException
        // turns each of those into null.
        try {
            return of(sign, line, octaveChange);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 由 XML 中的谱号字段构造；压线越界时取该谱号默认压线，其余非法返回 null。 */
    public static ClefSpec fromXml(String sign, int line, int octaveChange) {
        if (sign == null) {
            return null;
        }
        String t = sign.trim();
        if (t.isEmpty()) {
            return null;
        }
        // Only the first non-blank character is read, so any text starting with G, F or C in
        // either case is accepted as that sign.
        char s = Character.toUpperCase(t.charAt(0));
        if (s != SIGN_G && s != SIGN_F && s != SIGN_C) {
            return null;
        }
        if (line < 1 || line > 5) {
            line = s == SIGN_G ? DEFAULT_LINE_G : (s == SIGN_F ? DEFAULT_LINE_F : DEFAULT_LINE_C);
        }
        return ofOrNull(s, line, octaveChange);
    }

    // ====== 音名与八度（diatonic = octave*7 + letterIndex，C0=0,C1=7,...,C4=28,...） ======

    /** 音名字母在八音级内的序号（C=0..B=6）；非法返回 -1。 */
    public static int letterIndex(String step) {
        if (step == null || step.isEmpty()) {
            return -1;
        }
        // Only the first character counts, so "G#" or "g" give 4, while an unlisted letter gives
        // -1.
        return LETTERS.indexOf(Character.toUpperCase(step.charAt(0)));
    }

    /** 由 diatonic 分解出八度（floor 除法，负音级在 C0 以下）。 */
    public static int octaveOfDiatonic(int diatonic) {
        int o = diatonic / 7;
        // Java division truncates toward zero, so a negative value with a nonzero remainder is
        // moved down one to get the floor. XOR with 7 keeps diatonic's sign bit, so this is a
        // negative test. Example: -1 / 7 = 0 with remainder -1, so the octave is -1; -7 gives -1
        // with no adjustment.
        return (diatonic - o * 7 != 0 && (diatonic ^ 7) < 0) ? o - 1 : o;
    }

    /** 由 diatonic 取音名字母（非负 mod7，正确处理负音级）。 */
    public static String stepOfDiatonic(int diatonic) {
        // mod7 keeps the index in 0..6 for negatives, e.g. -1 gives 6 → "B", matching octave -1
        // from octaveOfDiatonic.
        return String.valueOf(LETTERS.charAt(mod7(diatonic)));
    }

    /** 由 八度+音名 得 diatonic；非法音名返回 MIN_VALUE。 */
    public static int diatonicOf(String step, int octave) {
        int letter = letterIndex(step);
        if (letter < 0) {
            return Integer.MIN_VALUE;
        }
        return octave * 7 + letter;
    }

    /**
     * diatonic 对应的 MIDI 音高（C4=60），再加 transpose 个半音。
     *
     * @param diatonic 音级
     * @param transpose 整体转调（半音数，正=升、负=降）
     * @return MIDI 音高（0..127 区间外不裁剪，由调用方决定是否钳位）
     */
    public static int midiOfDiatonic(int diatonic, int transpose) {
        // Letter semitone plus 12 per octave, with the octave shifted by one so C4 (diatonic 28)
        // lands on 0 + (4+1)*12 = 60; G4 (32) gives 7 + 60 = 67, and diatonic -1 gives 11 + 0 =
        // 11.
        int semitone = LETTER_SEMITONE[mod7(diatonic)] + (octaveOfDiatonic(diatonic) + 1) * 12;
        return semitone + transpose;
    }

    private static int mod7(int diatonic) {
        // Java % keeps the dividend's sign, so -1 % 7 is -1 and is moved to 6.
        int m = diatonic % 7;
        return m < 0 ? m + 7 : m;
    }

    // ====== 底线音级 ======

    /**
     * 记谱偏移 base = 底线音级 + octaveChange*7。
     * 四个旧常量依次为 {30,18,24,22}。
     */
    public int base() {
        // The octave marking shifts by whole octaves of 7 steps: G2 gives 30, G2[-1] gives 23 and
        // G2[+1] gives 37.
        return bottomLineDiatonicWritten() + octaveChange * 7;
    }

    /** 底线音级（不含八度记号），如 G2 → 30(E4)、F4 → 18(G2)、C3 → 24(F3)。 */
    public int bottomLineDiatonicWritten() {
        // Lines are two diatonic steps apart, so each line higher lowers the bottom line by 2: G2
        // is 32 - 2 = 30, F4 is 24 - 6 = 18, C3 is 28 - 4 = 24, and C4 is 28 - 6 = 22. Across all
        // signs and lines the result stays within 16..32.
        return referenceDiatonic() - (line - 1) * 2;
    }

    /** 谱号所压线上的音级：G 谱 G4、F 谱 F3、C 谱 C4，与压线无关。 */
    public int referenceDiatonic() {
        if (sign == SIGN_G) {
            return diatonicOf("G", 4);
        }
        if (sign == SIGN_F) {
            return diatonicOf("F", 3);
        }
        return diatonicOf("C", 4);
    }

    /** 最下线字母序号（C=0..B=6）。 */
    public int bottomLineLetter() {
        return mod7(bottomLineDiatonicWritten());
    }

    /** 最下线音名，如 G2 → "E4"、F4 → "G2"、C3 → "F3"（不含八度记号）。debug/帮助用。 */
    public String bottomLineName() {
        int d = bottomLineDiatonicWritten();
        // Plain division gives the octave here because the bottom-line value is never negative
        // (16..32); e.g. 30 → "E" + 4 = "E4".
        return stepOfDiatonic(d) + d / 7;
    }

    /** 是否属于旧索引（G2/F4/C3/C4）。扩展压线（如 F5）返回 false。 */
    public boolean isLegacyRepresentable() {
        return legacyIndex() >= 0;
    }

    /** 映射到旧索引（0..3）；扩展压线返回 -1。 */
    public int legacyIndex() {
        // Matching is by equals, so the octave change must also be 0: G2[+1] returns -1 even
        // though its sign and line match G2.
        for (int i = 0; i < LEGACY_TABLE.length; i++) {
            if (this.equals(LEGACY_TABLE[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 降级映射到旧索引：任意 F 谱 → 1（F4），任意 C 谱 → 2（C3），其余 → 0（G2）。
     */
    public int legacyIndexCompat() {
        // Only the sign decides, so C4 gets 2 here while legacyIndex returns 3 for it, and octave
        // markings are ignored.
        if (sign == SIGN_F) {
            return 1;
        }
        if (sign == SIGN_C) {
            return 2;
        }
        return 0;
    }

    // ====== 描述 ======

    /**
     * 中文名称；有八度记号时附加说明。
     */
    public String nameZh() {
        String base;
        if (sign == SIGN_G) {
            base = line == 2 ? "高音谱号"
                    : line == 1 ? "法国小提琴谱号"
                    : "G 谱号（第 " + line + " 线）";
        } else if (sign == SIGN_F) {
            base = line == 4 ? "低音谱号"
                    : line == 3 ? "上低音谱号（男中音 F 谱）"
                    : line == 5 ? "次低音谱号"
                    : "F 谱号（第 " + line + " 线）";
        } else {
            base = line == 3 ? "中音谱号"
                    : line == 4 ? "次中音谱号"
                    : line == 1 ? "女高音谱号"
                    : line == 2 ? "女中音谱号"
                    : "上低音谱号（男中音 C 谱）";
        }
        if (octaveChange == 0) {
            return base;
        }
        // Only -1 and +1 get 8vb/8va wording. ±2 use the generic suffix, which adds "+" for
        // positive values while negatives keep their own minus, e.g. "+2" or "-2".
        if (octaveChange == -1) {
            return base + "（8vb 低八度记谱）";
        }
        if (octaveChange == 1) {
            return base + "（8va 高八度记谱）";
        }
        return base + "（八度记号 " + (octaveChange > 0 ? "+" : "") + octaveChange + "）";
    }

    // ====== 解析（未知返回 null） ======

    /**
     * 解析规范字符串。接受：
     * <ul>
     *   <li>规范文本 {@code G2 / F4 / C3 / C4 / G1 / F5[+1] / C4[-2]}，或只写音名（取默认压线）</li>
     *   <li>英文 {@code treble/bass/alto/tenor}，legacy 数字 {@code 0..3}</li>
     * </ul>
     *
     * @return 规范谱号；空/非法/越界返回 null
     */
    public static ClefSpec parse(String token) {
        if (token == null) {
            return null;
        }
        String t = token.trim();
        if (t.isEmpty()) {
            return null;
        }
        // English names and bare sign letters are matched case-insensitively before structural
        // parsing; a bare "g", "f" or "c" gives the same clef the default-line path would.
        String lower = t.toLowerCase();
        if ("treble".equals(lower) || "g".equals(lower)) {
            return G2;
        }
        if ("bass".equals(lower) || "f".equals(lower)) {
            return F4;
        }
        if ("alto".equals(lower) || "c".equals(lower)) {
            return C3;
        }
        if ("tenor".equals(lower)) {
            return C4;
        }
        // legacy 数字 0..3
        if (t.length() == 1 && t.charAt(0) >= '0' && t.charAt(0) <= '3') {
            // Only a single character 0..3 counts as a legacy index; "4" falls through and then
            // fails the sign check.
            return ofLegacyIndex(t.charAt(0) - '0');
        }
        char sign = Character.toUpperCase(t.charAt(0));
        if (sign != SIGN_G && sign != SIGN_F && sign != SIGN_C) {
            return null;
        }
        int pos = 1;
        int lineVal;
        // The line is optional and at most one digit. A digit outside 1..5, such as 0 or 9, is
        // kept here and rejected later by ofOrNull.
        boolean digit = pos < t.length() && Character.isDigit(t.charAt(pos));
        if (digit) {
            lineVal = t.charAt(pos) - '0';
            pos++;
            if (pos < t.length() && Character.isDigit(t.charAt(pos))) {
                return null; // 线编号只有 1..5 一位
            }
        } else {
            lineVal = sign == SIGN_G ? DEFAULT_LINE_G : (sign == SIGN_F ? DEFAULT_LINE_F : DEFAULT_LINE_C);
        }
        int oct = 0;
        if (pos < t.length()) {
            String rest = t.substring(pos).trim();
            // Anything after the line must be one bracketed group of at least three characters
            // such as "[1]", so "[]" or trailing text like "G2x" returns null. Whitespace is
            // trimmed around and inside the brackets.
            if (rest.length() < 3 || rest.charAt(0) != '[' || rest.charAt(rest.length() - 1) != ']') {
                return null;
            }
            String inner = rest.substring(1, rest.length() - 1).trim();
            if (inner.startsWith("+")) {
                inner = inner.substring(1);
            }
            try {
                oct = Integer.parseInt(inner);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Range checks for line and octave happen only here, so "G6" or "C3[+3]" parse
        // structurally but return null.
        return ofOrNull(sign, lineVal, oct);
    }

    // ====== 旧索引 ======

    /** legacy 索引 → 谱号；越界按 0（G2）。 */
    public static ClefSpec ofLegacyIndex(int index) {
        // Out-of-range indices, including negatives, clamp to 0, so unknown values become G2
        // rather than null.
        int i = (index < 0 || index > 3) ? 0 : index;
        return LEGACY_TABLE[i];
    }

    /** legacy 索引的人类可读名；越界按 0。 */
    public static String legacyName(int index) {
        int i = (index < 0 || index > 3) ? 0 : index;
        return LEGACY_NAMES[i];
    }

    // ====== 全枚举表 ======

    /** 全部 15 个谱号（G/F/C × 压线 1..5 × 八度记号 原位），确定顺序（G 先、F 次、C 末）。 */
    public static List<ClefSpec> allStandard() {
        // A new list is built on each call; of cannot throw here because every line is 1..5 and
        // the octave is 0.
        ArrayList<ClefSpec> list = new ArrayList<ClefSpec>();
        char[] signs = {SIGN_G, SIGN_F, SIGN_C};
        for (char sign : signs) {
            for (int line = 1; line <= 5; line++) {
                list.add(of(sign, line, 0));
            }
        }
        return list;
    }

    // ====== 规范文本 ======

    /** 规范文本（含八度记号，如 "G2" "F3[-1]"）。 */
    public String canonical() {
        // Six characters cover the longest form, "G5[+2]". The sign inside the brackets is written
        // explicitly, so values print as "[-1]" or "[+1]".
        StringBuilder sb = new StringBuilder(6);
        sb.append(sign).append(line);
        if (octaveChange != 0) {
            sb.append('[').append(octaveChange > 0 ? '+' : '-').append(Math.abs(octaveChange)).append(']');
        }
        return sb.toString();
    }

    /** debug / 帮助文本，如 "G2(高音谱号) base=30 最下线=E4"。 */
    public String describe() {
        return canonical() + "(" + nameZh() + ") base=" + base() + " 最下线=" + bottomLineName();
    }

    /** legacy 索引 → 谱号名（高音/低音/中音/次中音）。 */
    public static final String[] LEGACY_NAMES = {"高音谱号", "低音谱号", "中音谱号", "次中音谱号"};

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClefSpec)) {
            return false;
        }
        ClefSpec other = (ClefSpec) o;
        return sign == other.sign && line == other.line && octaveChange == other.octaveChange;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal clefs hash alike.
        return ((sign * 31 + line) * 31) + octaveChange;
    }

    @Override
    public String toString() {
        return canonical();
    }

    /**
     * 打印全表 CSV，并把四个旧常量的 base() 与 {30,18,24,22} 逐值对照：
     *
     * <pre>{@code
     *   java -cp classes com.alsanex.music.ClefSpec
     * }</pre>
     */
    public static void main(String[] args) {
        System.out.print(fullTableCsv());
        // Expected bases are in legacy order G2, F4, C3, C4; okAll turns false if any one differs.
        int[] want = {30, 18, 24, 22};
        boolean okAll = true;
        System.out.println("--- CLEF_BASE 对照 ---");
        for (int i = 0; i < LEGACY_TABLE.length; i++) {
            int got = LEGACY_TABLE[i].base();
            boolean eq = got == want[i];
            okAll &= eq;
            System.out.println(new StringBuilder("legacy[").append(i).append("] ")
                    .append(LEGACY_TABLE[i].canonical())
                    + " base=" + got + " CLEF_BASE[" + i + "]=" + want[i] + (eq ? " OK" : " MISMATCH"));
        }
        System.out.println("逐值一致=" + okAll);
    }

    /**
     * 导出 G/F/C × 压线 1..5 × 八度记号 -1..1 共 45 个谱号的属性表（CSV）。
     *
     * <p>列：sign,line,octaveChange,canonical,legacyIndex,legacyIndexCompat,bottomLine,base,nameZh。</p>
     */
    public static String fullTableCsv() {
        StringBuilder sb = new StringBuilder(2048);
        sb.append("sign,line,octaveChange,canonical,legacyIndex,legacyIndexCompat,bottomLine,base,nameZh\n");
        char[] signs = {SIGN_G, SIGN_F, SIGN_C};
        for (char s : signs) {
            for (int line = 1; line <= 5; line++) {
                // The octave runs only from -1 to 1, giving 3 signs × 5 lines × 3 = 45 rows; every
                // value is in range, so ofOrNull never returns null here.
                for (int o = OCT_MIN + 1; o <= OCT_MAX - 1; o++) {
                    ClefSpec c = ofOrNull(s, line, o);
                    sb.append(c.sign).append(',')
                            .append(c.line).append(',')
                            .append(c.octaveChange).append(',')
                            .append(c.canonical()).append(',')
                            .append(c.legacyIndex()).append(',')
                            .append(c.legacyIndexCompat()).append(',')
                            .append(c.bottomLineName()).append(',')
                            .append(c.base()).append(',')
                            .append(c.nameZh()).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** 旧索引 0..3 对应的四个常量。 */
    public static final ClefSpec G2 = new ClefSpec(SIGN_G, DEFAULT_LINE_G, 0);
    public static final ClefSpec F4 = new ClefSpec(SIGN_F, DEFAULT_LINE_F, 0);
    public static final ClefSpec C3 = new ClefSpec(SIGN_C, DEFAULT_LINE_C, 0);
    public static final ClefSpec C4 = new ClefSpec(SIGN_C, 4, 0);

    /**
     * Array order defines the legacy index used by legacyIndex, ofLegacyIndex and main. It sits
     * after G2..C4 because static fields initialise in textual order, and earlier placement would
     * fill it with nulls.
     */
    public static final ClefSpec[] LEGACY_TABLE = {G2, F4, C3, C4};
}
