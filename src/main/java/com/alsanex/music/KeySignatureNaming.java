/*
 * Converts between a signed circle-of-fifths position and key names, accidental counts and display
 * text. Every table lookup goes through idx, which clamps the position to -7..7 and adds 7 to
 * index three parallel 15-entry tables, so out-of-range input never runs past an array. Mode comes
 * either from free text via isMinor or from words inside the key name via declaredNameMode, and
 * keyNameToFifths prefers the latter over any hint. keyNameToFifths reverses the tables by
 * stripping mode words, normalising the tonic letter and accidentals, then searching the major or
 * minor table. declaredNameMatchesFifths builds on that parse to check a name against a position.
 */
package com.alsanex.music;

import java.util.Locale;

/**
 * 调号命名：五度圈位置（{@link #MIN_FIFTHS}=-7..{@link #MAX_FIFTHS}=7，负=降号、正=升号）
 * 与调名、调式之间的互相转换。
 * <ul>
 *   <li>{@link #majorKeyName} / {@link #minorKeyName}：按指定大调/小调取名；</li>
 *   <li>{@link #keyName}：按调式文本判定大小调后取名。</li>
 * </ul>
 * 调名按位置存成常量表，下标 = fifths + 7。
 */
public final class KeySignatureNaming {

    /** 五度圈跨度：降号 7 个 ↔ 升号 7 个。 */
    public static final int MIN_FIFTHS = -7;
    public static final int MAX_FIFTHS = 7;
    /** 调名无法解析时的返回值。 */
    public static final int UNKNOWN_FIFTHS = Integer.MIN_VALUE;

    /** 调式取值：大调 / 小调。 */
    public static final String MODE_MAJOR = "major";
    public static final String MODE_MINOR = "minor";

    // —— 调名表（按五度圈位置，下标 = fifths + 7）——
    private static final String[] MAJOR_NAMES = {
            "Cb", "Gb", "Db", "Ab", "Eb", "Bb",   // -7..-2
            "F",  "C",  "G",  "D",  "A",  "E",  "B",  // -1..5
            "F#", "C#"                                  // 6,7
    };
    /**
     * Entry i names the relative minor of MAJOR_NAMES[i]; e.g. index 4, fifths -3, holds Eb in one
     * table and Cm in this one.
     */
    private static final String[] MINOR_NAMES = {
            "Abm","Ebm","Bbm","Fm","Cm","Gm","Dm",
            "Am","Em","Bm","F#m","C#m","G#m","D#m","A#m"
    };
    /**
     * Same order as MINOR_NAMES, but lower case and without the trailing m; minorLetter reads it.
     */
    private static final String[] MINOR_LETTERS = {
            "ab","eb","bb","f","c","g","d",
            "a","e","b","f#","c#","g#","d#","a#"
    };

    private KeySignatureNaming() {}

    // ---------------- 基础位置计算 ----------------

    /** 把 fifths 限制到 MIN_FIFTHS..MAX_FIFTHS。 */
    public static int clampFifths(int signedFifths) {
        if (signedFifths < MIN_FIFTHS) return MIN_FIFTHS;
        if (signedFifths > MAX_FIFTHS) return MAX_FIFTHS;
        return signedFifths;
    }

    private static int idx(int signedFifths) {
        // -MIN_FIFTHS is 7, so fifths -7 maps to 0 and 7 maps to 14; an input of 9 clamps to 7 and
        // reads index 14, C# major.
        return clampFifths(signedFifths) + (-MIN_FIFTHS); // 15 项表的下标
    }

    /** 升降号个数 n = |clamp(fifths)|：0=无升降号，1..7 为升号或降号个数。 */
    public static int accidentalCount(int signedFifths) {
        // Clamps before taking the absolute value, so -10 reports 7 flats.
        return Math.abs(clampFifths(signedFifths));
    }

    /** 升降号方向：+1=升（fifths&gt;0）、0=无、-1=降（fifths&lt;0）。 */
    public static int accidentalSign(int signedFifths) {
        int f = clampFifths(signedFifths);
        return (f > 0) ? 1 : (f < 0 ? -1 : 0);
    }

    /** 升降号汉字："" / "升" / "降"。 */
    public static String accidentalWord(int signedFifths) {
        int n = accidentalCount(signedFifths);
        // Zero accidentals return the empty string before the sign is consulted.
        if (n == 0) return "";
        return accidentalSign(signedFifths) > 0 ? "\u5347" : "\u964d";
    }

    /** "无升降号" / "N个升号" / "N个降号"。 */
    public static String accidentalLabel(int signedFifths) {
        int n = accidentalCount(signedFifths);
        if (n == 0) return "\u65e0\u5347\u964d\u53f7";
        return n + "\u4e2a" + (accidentalSign(signedFifths) > 0 ? "\u5347\u53f7" : "\u964d\u53f7");
    }

    // ---------------- 调式判定（空/null 默认大调）----------------

    /** 判小调：含「小调」为小调，含「大调」为大调，否则含 "min"（不分大小写）为小调；空/null 为大调。 */
    public static boolean isMinor(String modeText) {
        if (modeText == null) return false;
        // Locale.US keeps lower-casing independent of the default locale; the minor word is tested
        // before the major word, and the final test matches any text containing min, such as minor
        // or A min, which major never contains.
        String lower = modeText.trim().toLowerCase(Locale.US);
        if (lower.isEmpty()) return false;
        if (lower.contains("\u5c0f\u8c03")) return true;
        if (lower.contains("\u5927\u8c03")) return false;
        return lower.contains("min");
    }

    // ---------------- 调名取名 ----------------

    /**
     * 按调式文本取名：判为小调取小调名（如 "Am"），否则取大调名。
     * fifths 范围外会 clamp 到 [MIN_FIFTHS, MAX_FIFTHS]。
     */
    public static String keyName(int signedFifths, String mode) {
        int i = idx(signedFifths);
        // keyName(-3, "minor") reads index 4 and returns Cm, while a null mode returns Eb.
        return isMinor(mode) ? MINOR_NAMES[i] : MAJOR_NAMES[i];
    }

    /** 大调名。 */
    public static String majorKeyName(int signedFifths) { return MAJOR_NAMES[idx(signedFifths)]; }
    public static String minorKeyName(int signedFifths) { return MINOR_NAMES[idx(signedFifths)]; }

    /** 小调主音字母（小写，如 "b"）。 */
    public static String minorLetter(int signedFifths) { return MINOR_LETTERS[idx(signedFifths)]; }

    /** 显示名：小调名去掉末尾 "m"，再接「大调」/「小调」。 */
    public static String displayName(int signedFifths, String mode) {
        String name = keyName(signedFifths, mode);
        // The length check leaves a one-letter name intact; fifths 3 with mode minor turns F#m
        // into F# before the minor word is appended.
        String display = (isMinor(mode) && name.length() > 1 && name.charAt(name.length() - 1) == 'm')
                ? name.substring(0, name.length() - 1) : name;
        return display + (isMinor(mode) ? " \u5c0f\u8c03" : " \u5927\u8c03");
    }

    /** 显示名后接升降号说明。 */
    public static String displayWithAccidentals(int signedFifths, String mode) {
        return displayName(signedFifths, mode) + accidentalText(signedFifths);
    }

    /** 升降号后缀："（N个升号）" / "（N个降号）" / "（无升降）"。 */
    public static String accidentalText(int signedFifths) {
        int n = accidentalCount(signedFifths);
        int s = accidentalSign(signedFifths);
        if (n == 0) return "\uff08\u65e0\u5347\u964d\uff09";
        return "\uff08" + n + "\u4e2a" + (s > 0 ? "\u5347\u53f7" : "\u964d\u53f7") + "\uff09";
    }

    /**
     * 把调名反推成五度圈位置（-7..+7，负=降号、正=升号）。
     * 接受空格、♯/♭ 字形、大小写和「大调/小调/Major/Minor」等调式后缀；
     * 匹配失败返回 {@link #UNKNOWN_FIFTHS}。
     */
    public static int keyNameToFifths(String keyName) {
        // With no hint, a name without mode words or a trailing m is read as major.
        return keyNameToFifths(keyName, null);
    }

    /**
     * 带调式提示的版本：调名本身写明调式时以调名为准，否则按 modeHint 判定大小调。
     */
    public static int keyNameToFifths(String keyName, String modeHint) {
        if (keyName == null) return UNKNOWN_FIFTHS;
        String trimmed = keyName.trim();
        if (trimmed.isEmpty()) return UNKNOWN_FIFTHS;
        String declared = declaredNameMode(trimmed);
        // Mode words or a trailing m in the name win; the hint is used only when declaredNameMode
        // returns null.
        boolean minor = (declared != null) ? MODE_MINOR.equals(declared) : isMinor(modeHint);
        // major and minor are removed before maj and min so they leave no fragments such as or;
        // whitespace goes last, so "F # minor" collapses to F#.
        String stripped = trimmed
                .replace("\u5927\u8c03", "")
                .replace("\u5c0f\u8c03", "")
                .replaceAll("(?i)major", "")
                .replaceAll("(?i)minor", "")
                .replaceAll("(?i)maj", "")
                .replaceAll("(?i)min", "")
                .replaceAll("\\s+", "")
                .trim();
        if (stripped.isEmpty()) return UNKNOWN_FIFTHS;

        // 取主音字母（转大写）及其后的 # / b
        StringBuilder nb = new StringBuilder();
        boolean gotLetter = false;
        // Keeps one tonic letter, upper-cased, plus any following # or lower-case b, with the
        // sharp and flat glyphs first turned into these; the scan stops at any other character, so
        // bb gives Bb, f♯ gives F# and Am stops at m giving A.
        for (int i = 0; i < stripped.length(); i++) {
            char ch = stripped.charAt(i);
            if (ch == '\u266f') ch = '#';
            else if (ch == '\u266d') ch = 'b';
            if (ch >= 'A' && ch <= 'G') {
                if (!gotLetter) { nb.append(ch); gotLetter = true; }
                else break;
            } else if (ch >= 'a' && ch <= 'g') {
                if (!gotLetter) { nb.append((char) Character.toUpperCase(ch)); gotLetter = true; }
                else if (ch == 'b') nb.append('b');
                else break;
            } else if (ch == '#') {
                if (gotLetter) nb.append('#'); else break;
            } else if (ch == 'b') {
                if (gotLetter) nb.append('b'); else break;
            } else break;
        }
        String norm = nb.toString();
        // Empty when the text did not begin with a letter A to G, e.g. a leading # or digit.
        if (norm.isEmpty()) return UNKNOWN_FIFTHS;

        // Lookups compare exact strings, so spellings absent from the tables, such as D# major or
        // Gbm, return UNKNOWN_FIFTHS; a match at index i converts back as i + MIN_FIFTHS, e.g. F#m
        // at index 10 gives 3.
        if (minor) {
            String target = norm + "m";
            for (int i = 0; i < MINOR_NAMES.length; i++) {
                if (MINOR_NAMES[i].equals(target)) return i + MIN_FIFTHS;
            }
            return UNKNOWN_FIFTHS;
        } else {
            for (int i = 0; i < MAJOR_NAMES.length; i++) {
                if (MAJOR_NAMES[i].equals(norm)) return i + MIN_FIFTHS;
            }
            return UNKNOWN_FIFTHS;
        }
    }

    /**
     * 只看调名里的字样判定调式:返回 "major"、"minor" 或 null(无法判定)。
     */
    public static String declaredNameMode(String keyName) {
        if (keyName == null) return null;
        String trimmed = keyName.trim();
        if (trimmed.isEmpty()) return null;
        String lower = trimmed.toLowerCase(Locale.US);
        // Minor forms are checked first, so text holding both a minor and a major word counts as
        // minor; lower-casing leaves the non-Latin mode words unchanged.
        if (lower.contains("\u5c0f\u8c03") || lower.contains("minor") || lower.endsWith("min")) {
            return MODE_MINOR;
        }
        if (lower.contains("\u5927\u8c03") || lower.contains("major") || lower.endsWith("maj")) {
            return MODE_MAJOR;
        }
        // A trailing lower-case m on a name longer than one character, as in Am or F#m, means
        // minor; a bare m gives null.
        if (trimmed.length() > 1 && trimmed.charAt(trimmed.length() - 1) == 'm') {
            return MODE_MINOR;
        }
        return null;
    }

    public static boolean declaredNameIsMinor(String keyName) {
        return MODE_MINOR.equals(declaredNameMode(keyName));
    }

    /**
     * 调名解析出的五度圈位置是否与 fifths（clamp 后）一致；调名无法解析时视为一致。
     */
    public static boolean declaredNameMatchesFifths(String keyName, int fifths, String modeHint) {
        // The first parse uses modeHint when the name has no mode words. The name is parsed again
        // without the hint only when that parse fails. A name that cannot be parsed either way
        // counts as a match.
        int hinted = keyNameToFifths(keyName, modeHint);
        Integer declared = hinted == UNKNOWN_FIFTHS ? null : Integer.valueOf(hinted);
        if (declared == null) {
            // 按 modeHint 解析失败时,再不带调式提示解析一次。
            int resolved = keyNameToFifths(keyName);
            if (resolved == UNKNOWN_FIFTHS) return true;
            return resolved == clampFifths(fifths);
        }
        // fifths is clamped before the comparison, so fifths 9 matches C# major at position 7.
        return declared == clampFifths(fifths);
    }

    /** {@link #keyNameToFifths} 的 nullable 视图——失败返 null。 */
    public static Integer keyNameToFifthsOrNull(String keyName) {
        // Passes no mode hint, so the mode comes only from the name itself.
        int f = keyNameToFifths(keyName);
        return f == UNKNOWN_FIFTHS ? null : Integer.valueOf(f);
    }

    /**
     * 旧版调号选择器的显示标签。
     */
    public static final String[] PICKER_LABELS_LEGACY = {
            // 大调：无升降号及升号
            "C\u5927\u8c03 (\u65e0\u5347\u964d)",
            "G\u5927\u8c03 (1\u4e2a#)",
            "D\u5927\u8c03 (2\u4e2a#)",
            "A\u5927\u8c03 (3\u4e2a#)",
            "E\u5927\u8c03 (4\u4e2a#)",
            "B\u5927\u8c03 (5\u4e2a#)",
            "F#\u5927\u8c03 (6\u4e2a#)",
            // 大调：降号
            "F\u5927\u8c03 (1\u4e2ab)",
            "Bb\u5927\u8c03 (2\u4e2ab)",
            "Eb\u5927\u8c03 (3\u4e2ab)",
            "Ab\u5927\u8c03 (4\u4e2ab)",
            "Db\u5927\u8c03 (5\u4e2ab)",
            // 小调
            "a\u5c0f\u8c03 (\u65e0\u5347\u964d)",
            "e\u5c0f\u8c03 (1\u4e2a#)",
            "b\u5c0f\u8c03 (2\u4e2a#)",
            "f#\u5c0f\u8c03 (3\u4e2a#)",
            "d\u5c0f\u8c03 (1\u4e2ab)",
            "g\u5c0f\u8c03 (2\u4e2ab)",
            "c\u5c0f\u8c03 (3\u4e2ab)",
    };

    /**
     * Returns a copy so that callers changing elements of the result do not alter the shared
     * array.
     */
    public static String[] pickerLabelsLegacy() { return PICKER_LABELS_LEGACY.clone(); }
}
