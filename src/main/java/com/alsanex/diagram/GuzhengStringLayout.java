/*
 * Holds the fixed guzheng tuning table and the lookups built on it: string number to open pitch
 * and back, string to drawing row, solfège names and D-string marking. pressSourceOf and
 * pressHintText handle pitches that are not open strings by finding a string 1 or 2 semitones
 * below. unreachable combines both lookups. String numbers run 1..21 and equal array index + 1.
 * Out-of-range input returns -1, "" or false instead of throwing.
 */
package com.alsanex.diagram;

/**
 * 古筝弦位布局：21 弦，五声音阶 do re mi sol la（do = D），
 * 弦 1 最低（D2），弦 21 最高（D6）。低音在底：弦 1 在底、弦 21 在顶。
 *
 * 按音法：目标音不是空弦音时，pressSourceOf 找低 1~2 个半音的源弦，
 * 由左手按弦升高取得。
 */
public final class GuzhengStringLayout {

    private GuzhengStringLayout() {}

    /** 弦音 MIDI，index 0..20 = 弦 1..21 */
    public static final int[] STRING_MIDI = {38, 40, 42, 45, 47, 50, 52, 54, 57, 59, 62, 64, 66, 69, 71, 74, 76, 78, 81, 83, 86};

    /** 唱名，index 0..20 = 弦 1..21 */
    public static final String[] STRING_SOLFEGE = {
            "do", "re", "mi", "sol", "la", "do", "re", "mi", "sol", "la", "do", "re", "mi", "sol", "la", "do", "re", "mi", "sol", "la", "do"};

    /**
     * Must match the lengths of STRING_MIDI and STRING_SOLFEGE, which index by string - 1.
     * isAscendingAndComplete checks this for STRING_MIDI.
     */
    public static final int STRING_COUNT = 21;

    public static int rowOfString(int string) {
        if (string < 1 || string > STRING_COUNT) return -1;
        return STRING_COUNT - string; // 低音在底：弦1→row20，弦21→row0
    }

    public static int stringOfRow(int row) {
        if (row < 0 || row >= STRING_COUNT) return -1;
        // Inverse of rowOfString: row 0 gives string 21 and row 20 gives string 1.
        return STRING_COUNT - row;
    }

    /** 低音弦画在底部。 */
    public static final boolean LOWEST_AT_BOTTOM = true;

    /** do 弦（音级 D）作标记：弦 1/6/11/16/21。 */
    public static boolean isMarkedString(int string) {
        if (string < 1 || string > STRING_COUNT) return false;
        return STRING_MIDI[string - 1] % 12 == 2; // pitch class D
    }

    /** 弦表是否恰好 21 根且音高严格递增。 */
    public static boolean isAscendingAndComplete() {
        if (STRING_MIDI.length != STRING_COUNT) return false;
        for (int i = 1; i < STRING_MIDI.length; i++) {
            if (STRING_MIDI[i] <= STRING_MIDI[i - 1]) return false;
        }
        return true;
    }

    /** 找到 midi 落在哪根弦（找不到返回 -1） */
    public static int stringOf(int midi) {
        for (int i = 0; i < STRING_COUNT; i++) {
            // Linear scan that returns string number = index + 1. The table values are distinct,
            // so at most one string matches.
            if (STRING_MIDI[i] == midi) return i + 1;
        }
        return -1;
    }

    public static int midiOfString(int string) {
        if (string < 1 || string > STRING_COUNT) return -1;
        return STRING_MIDI[string - 1];
    }

    public static String solfegeOfString(int string) {
        if (string < 1 || string > STRING_COUNT) return "";
        return STRING_SOLFEGE[string - 1];
    }

    public static int lowestMidi() { return STRING_MIDI[0]; }

    public static int highestMidi() { return STRING_MIDI[STRING_COUNT - 1]; }

    /** midi 是否在最低空弦音与最高空弦音之间。 */
    public static boolean inRange(int midi) {
        // Counts every pitch between the extremes, including ones that are neither open nor
        // pressable.
        return midi >= lowestMidi() && midi <= highestMidi();
    }

    /**
     * 按音法：找比 midi 低 1~2 个半音、左手按弦即可升高到 midi 的源弦，
     * 有多根时取音高最高的那根。没有源弦返回 null。
     * @return {源弦号, 升高的半音数}
     */
    public static int[] pressSourceOf(int midi) {
        int best = -1;
        for (int i = 0; i < STRING_COUNT; i++) {
            int diff = midi - STRING_MIDI[i];
            // A string qualifies when midi is 1 or 2 semitones above it, and a higher-pitched
            // candidate replaces a lower one. For example, midi 43 finds string 3 (42) with diff
            // 1, giving {3, 1}.
            if (diff >= 1 && diff <= 2 && (best < 0 || STRING_MIDI[i] > STRING_MIDI[best])) {
                best = i;
            }
        }
        return best < 0 ? null : new int[]{best + 1, midi - STRING_MIDI[best]};
    }

    /**
     * 按音提示句：源弦号、唱名和升高的度数。
     * 空弦音或没有源弦时返回空串。
     */
    public static String pressHintText(int targetMidi) {
        int direct = stringOf(targetMidi);
        if (direct >= 0) return ""; // 空弦音不需要按
        int[] press = pressSourceOf(targetMidi);
        if (press == null) return "";
        String sol = solfegeOfString(press[0]);
        // press[1] can only be 1 or 2, so any value other than 1 is the major second.
        String tuning = (press[1] == 1) ? "小二度" : "大二度";
        return "需按音：左手按第 " + press[0] + " 弦（" + sol
                + "）升高" + tuning;
    }

    /** 既不是空弦音也无法按音取得。 */
    public static boolean unreachable(int midi) {
        // This runs both lookups, so it is true only when stringOf finds no string and
        // pressSourceOf finds no source.
        return stringOf(midi) < 0 && pressSourceOf(midi) == null;
    }

}
