/*
 * Builds lists of ScoreView.Note, each holding a display name, a staff position and a MIDI number,
 * from MusicXML text, a bundled asset, three hard-coded tunes or a whitespace-separated string of
 * note names. MusicXML text goes first through the v2 Score parser and falls back to the older
 * MusicXmlParser when that throws or finds no staves; both paths drop rests. Positions for
 * MusicXML notes come from calculateStaffPosition, while the text path uses a fixed per-letter
 * table that ignores the octave.
 */
package com.alsanex.music;

import android.content.Context;

import com.alsanex.v2.model.Score;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ScoreParser {

    /**
     * Each octave shifts the result by 3 and each step lowers it by 0 to 4, then 4 is added: G4
     * gives 0 − 3 + 4 = 1, and C5 gives 3 + 0 + 4 = 7. E and F share an offset, as do A and B, and
     * any other step, lowercase letters included, counts as C.
     */
    private static int calculateStaffPosition(String step, int octave) {
        int baseOffset = (octave - 4) * 3;
        int stepOffset;
        switch (step) {
            case "C": stepOffset = 0; break;
            case "D": stepOffset = -1; break;
            case "E": stepOffset = -2; break;
            case "F": stepOffset = -2; break;
            case "G": stepOffset = -3; break;
            case "A": stepOffset = -4; break;
            case "B": stepOffset = -4; break;
            default: stepOffset = 0;
        }
        return baseOffset + stepOffset + 4;
    }

    /**
     * Names join step and octave, so "G" and 4 give "G4"; the MIDI value is taken unchanged from
     * the parsed pitch.
     */
    private static List<ScoreView.Note> convertToScoreNotes(List<MusicXmlParser.Note> parsedNotes) {
        List<ScoreView.Note> notes = new ArrayList<>();
        for (MusicXmlParser.Note pn : parsedNotes) {
            if (pn.isRest) continue;
            int position = calculateStaffPosition(pn.step, pn.octave);
            String noteName = pn.step + pn.octave;
            notes.add(new ScoreView.Note(noteName, position, pn.pitch));
        }
        return notes;
    }

    /**
     * 把 v2 Score 的音符转为 ScoreView 音符（跳过休止符），并带上 note.midi 作为音高。
     */
    private static List<ScoreView.Note> convertUnifiedNotes(Score score) {
        List<ScoreView.Note> notes = new ArrayList<>();
        // Notes are gathered staff by staff, so every measure of the first staff comes before any
        // note of the second; the result is not interleaved by time.
        for (Score.Staff staff : score.staves) {
            for (Score.Measure m : staff.measures) {
                for (Score.Note note : m.notes) {
                    if (note.rest) continue;
                    String name = (note.step == null ? "" : note.step) + note.octave;
                    int position = calculateStaffPosition(note.step, note.octave);
                    notes.add(new ScoreView.Note(name, position, note.midi));
                }
            }
        }
        return notes;
    }

    public static List<ScoreView.Note> getBuiltinScore(String scoreKey) {
        // Any unrecognized key falls back to ScoreView's built-in tune, which holds the same seven
        // notes as "twinkle".
        switch (scoreKey) {
            case "twinkle":
                return createTwinkleScore();
            case "happy":
                return createHappyBirthdayScore();
            case "ode":
                return createOdeToJoyScore();
            default:
                return ScoreView.createTwinkleTwinkle();
        }
    }

    public static List<ScoreView.Note> loadFromMusicXml(Context context, String filename) {
        List<ScoreView.Note> notes = null;
        try {
            // An IOException from opening or reading the asset is printed, and the method then
            // returns null rather than an empty list.
            InputStream is = context.getAssets().open(filename);
            String xmlContent = readStream(is);
            is.close();
            MusicXmlParser parser = new MusicXmlParser();
            notes = convertToScoreNotes(parser.parse(xmlContent).notes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return notes;
    }

    public static List<ScoreView.Note> loadFromMusicXmlContent(String xmlContent) {
        // Unlike parseScore, empty input returns null, not an empty list.
        if (xmlContent == null || xmlContent.isEmpty()) return null;
        // 先用 v2 解析器；若解析失败或没有声部则回退旧解析
        Score score = null;
        try {
            // Catching Throwable sends any failure inside the v2 parser, errors included, to the
            // fallback below.
            score = new com.alsanex.v2.model.MusicXmlParser().parse(xmlContent);
        } catch (Throwable ignore) {}
        if (score != null && !score.staves.isEmpty()) return convertUnifiedNotes(score);
        MusicXmlParser parser = new MusicXmlParser();
        return convertToScoreNotes(parser.parse(xmlContent).notes);
    }

    private static List<ScoreView.Note> createTwinkleScore() {
        List<ScoreView.Note> notes = new ArrayList<>();
        notes.add(new ScoreView.Note("C4", 4, 60));
        notes.add(new ScoreView.Note("C4", 4, 60));
        notes.add(new ScoreView.Note("G4", 2, 67));
        notes.add(new ScoreView.Note("G4", 2, 67));
        notes.add(new ScoreView.Note("A4", 1, 69));
        notes.add(new ScoreView.Note("A4", 1, 69));
        notes.add(new ScoreView.Note("G4", 2, 67));
        return notes;
    }

    private static List<ScoreView.Note> createHappyBirthdayScore() {
        List<ScoreView.Note> notes = new ArrayList<>();
        notes.add(new ScoreView.Note("C4", 4, 60));
        notes.add(new ScoreView.Note("C4", 4, 60));
        notes.add(new ScoreView.Note("D4", 3, 62));
        notes.add(new ScoreView.Note("C4", 4, 60));
        notes.add(new ScoreView.Note("F4", 2, 65));
        notes.add(new ScoreView.Note("E4", 2, 64));
        return notes;
    }

    private static List<ScoreView.Note> createOdeToJoyScore() {
        List<ScoreView.Note> notes = new ArrayList<>();
        notes.add(new ScoreView.Note("E4", 2, 64));
        notes.add(new ScoreView.Note("E4", 2, 64));
        notes.add(new ScoreView.Note("F4", 2, 65));
        notes.add(new ScoreView.Note("G4", 2, 67));
        notes.add(new ScoreView.Note("G4", 2, 67));
        notes.add(new ScoreView.Note("F4", 2, 65));
        notes.add(new ScoreView.Note("E4", 2, 64));
        notes.add(new ScoreView.Note("D4", 3, 62));
        return notes;
    }

    private static String readStream(InputStream is) throws IOException {
        // The reader uses the platform default charset, and each line gets a "\n" appended, so
        // CRLF endings come out as LF and non-empty text always ends with a newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    // 解析形如 "C4" 的音符：首字母为音名，末位数字为八度
    private static ScoreView.Note parseNote(String str) {
        if (str == null || str.length() < 2) return null;
        char first = str.charAt(0);
        int position;
        int pitch;
        try {
            // Only the last character is read as the octave, so anything between the letter and it
            // is ignored: "C#4" and "C4" both give pitch (4 + 1) × 12 + 0 = 60 at position 4.
            int octave = Character.getNumericValue(str.charAt(str.length() - 1));
            int semitone;
            switch (first) {
                // Positions depend on the letter alone, so G3 and G5 both get position 1.
                case 'C': position = 4; semitone = 0;  break;
                case 'D': position = 3; semitone = 2;  break;
                case 'E': position = 2; semitone = 4;  break;
                case 'F': position = 2; semitone = 5;  break;
                case 'G': position = 1; semitone = 7;  break;
                case 'A': position = 0; semitone = 9;  break;
                case 'B': position = 0; semitone = 11; break;
                default: return null;
            }
            // For example, "G4" gives (4 + 1) × 12 + 7 = 67.
            pitch = (octave + 1) * 12 + semitone;
        } catch (Exception e) {
            return null;
        }
        return new ScoreView.Note(str, position, pitch);
    }

    // 按空白切分，跳过竖线与横线分隔符
    public static List<ScoreView.Note> parseScore(String scoreStr) {
        List<ScoreView.Note> notes = new ArrayList<>();
        if (scoreStr == null || scoreStr.isEmpty()) return notes;
        // Leading whitespace yields an empty first token. parseNote rejects it, along with tokens
        // shorter than two characters or starting outside A–G, so such tokens are dropped
        // silently; "C4 | G4 - A4" gives three notes.
        String[] parts = scoreStr.split("\\s+");
        for (String part : parts) {
            if (part.equals("|") || part.equals("-")) continue;
            ScoreView.Note n = parseNote(part);
            if (n != null) notes.add(n);
        }
        return notes;
    }
}
