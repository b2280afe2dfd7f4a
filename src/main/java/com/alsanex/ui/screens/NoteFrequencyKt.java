/*
 * Turns a note name such as "A4" or "C#5" into an equal-tempered frequency. The letter gives a
 * semitone offset within the octave, and each trailing '#' or 'b' shifts it by one. The remaining
 * text is the octave, and the resulting MIDI number is converted relative to A4 = 440 Hz.
 */
package com.alsanex.ui.screens;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NoteFrequencyKt {

    /**
     * 音名转频率.
     * 例: C4=261.63Hz, C5=523.25Hz, C6=1046.50Hz. 空、休止符(R)或认不出时返 null.
     */
    public static final Double 音名到频率(String 名) {
        Intrinsics.checkNotNullParameter(名, "名");
        // Surrounding whitespace is ignored, so " R " also counts as a rest.
        String n = StringsKt.trim((CharSequence) 名).toString();
        if (n.length() == 0 || Intrinsics.areEqual(n, "R")) return null;
        char letter = n.charAt(0);
        Map<Character, Integer> base = MapsKt.mapOf(
            new Pair('C', 0), new Pair('D', 2), new Pair('E', 4),
            new Pair('F', 5), new Pair('G', 7), new Pair('A', 9),
            new Pair('B', 11)
        );
        // Letters are case-sensitive, so "c4" returns null.
        if (!base.containsKey(letter)) return null;
        int midi = base.get(letter).intValue();
        int i = 1;
        // Accidentals stack: "C##4" adds two semitones.
        while (i < n.length() && (n.charAt(i) == '#' || n.charAt(i) == 'b')) {
            midi += n.charAt(i) == '#' ? 1 : -1;
            i++;
        }
        String rest = n.substring(i);
        // Everything after the accidentals must parse as an integer. "C" alone or "C4x" returns
        // null, while "C-1" parses.
        Integer 八度 = StringsKt.toIntOrNull(rest);
        if (八度 == null) return null;
        // Octave 4 adds 60. "A4" gives 9 + 60 = 69, which maps to exactly 440 Hz.
        midi += (八度 + 1) * 12;
        // MIDI → 频率: f = 440 × 2^((midi - 69) / 12)
        double f = 440.0 * Math.pow(2.0, ((double)(midi - 69)) / 12.0);
        return f;
    }
}
