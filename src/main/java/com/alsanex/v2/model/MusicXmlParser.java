/*
 * Turns MusicXML text into a Score. It tries MusicXmlCore first and uses a single pass of an
 * XmlPullParser only when the core parser throws or yields no staves. The pull loop tracks the
 * current part (as a Staff), measure and note, and fills in each note field from the child tags as
 * they arrive. Note start beats are computed from a running beat position in units of duration
 * divided by divisions. The position restarts at 1 for each measure, is moved by backup and
 * forward, and is shared by chord notes. After the loop, every note gets a global index in staff,
 * measure, note order.
 */
package com.alsanex.v2.model;

import android.util.Xml;

import com.alsanex.music.ClefSpec;
import com.alsanex.music.MusicXmlCore;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 轻量 MusicXML 解析；优先走 {@link MusicXmlCore}，其失败或没有谱表时走本类的兜底路径。
 * <p>本兜底路径只能保留旧 4 值谱号；遇到超出该口径的谱号时会写入一条校验警告。
 */
public class MusicXmlParser {
    /**
     * Attribute lookups use no namespace, which matches the parser being set not to process
     * namespaces.
     */
    private static final String NS = null;

    public Score parse(String xmlData) throws IOException, XmlPullParserException {
        try {
            // 优先使用核心解析器
            Score coreScore = MusicXmlCore.parse(xmlData);
            // An empty core result is treated the same as a failure, so the fallback also runs for
            // documents the core parser read without finding any staff.
            if (coreScore != null && !coreScore.staves.isEmpty()) return coreScore;
        } catch (Throwable ignored) {
            // 核心解析失败时走下面的兜底路径
        }
        Score score = new Score();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xmlData));
        Score.Note currentNote = null;
        Score.Measure currentMeasure = null;
        Score.Staff currentStaff = null;
        List<Integer> ties = new ArrayList<>();
        // divisions defaults to 1 until a divisions tag is seen; beat positions are 1-based within
        // a measure.
        int divisions = 1; float beatPos = 1;
        // move is -1 inside backup, +1 inside forward and 0 otherwise, and it decides how a
        // duration tag outside a note shifts beatPos.
        boolean chord = false; float chordStart = 1; int move = 0;
        int globalIdx = 0;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            // Text and other nameless events carry no tag name, so they are skipped here; their
            // text is only read by readText from inside a start-tag case.
            if (tag == null) { event = parser.next(); continue; }
            switch (event) {
                case XmlPullParser.START_TAG:
                    switch (tag) {
                        case "work-title": score.title = readText(parser); break;
                        case "part": currentStaff = new Score.Staff(); score.staves.add(currentStaff); break;
                        case "measure":
                            int mn = parseInt(parser.getAttributeValue(NS, "number"), 1);
                            currentMeasure = new Score.Measure(); currentMeasure.number = mn;
                            // Measures are attached to the most recent staff, and beatPos restarts
                            // at beat 1 for each new measure.
                            if (!score.staves.isEmpty()) score.staves.get(score.staves.size() - 1).measures.add(currentMeasure);
                            beatPos = 1; break;
                        // The chord flag is reset for each note and only set again if this note
                        // contains a chord child.
                        case "note": currentNote = new Score.Note(); chord = false; break;
                        case "chord": if (currentNote != null) chord = true; break;
                        case "backup": move = -1; break;
                        case "forward": move = 1; break;
                        case "clef":
                            int num = parseInt(parser.getAttributeValue(NS, "number"), 1);
                            // 读取 clef 的子元素，直到它的结束标签
                            String sign = "";
                            int line = -1;
                            int octaveChange = 0;
                            int depth = 1;
                            // Only the closing clef tag lowers depth, so the loop reads the sign,
                            // line and octave-change children in whatever order they come and then
                            // stops.
                            while (depth > 0) {
                                int next = parser.next();
                                if (next == XmlPullParser.START_TAG) {
                                    String ct = parser.getName();
                                    if ("sign".equals(ct)) sign = readText(parser);
                                    else if ("line".equals(ct)) line = parseInt(readText(parser), -1);
                                    else if ("clef-octave-change".equals(ct)) octaveChange = parseInt(readText(parser), 0);
                                } else if (next == XmlPullParser.END_TAG && "clef".equals(parser.getName())) {
                                    depth--;
                                }
                            }
                            ClefSpec spec = ClefSpec.fromXml(sign, line, octaveChange);
                            // A clef seen outside any part still gets a staff to attach to.
                            if (currentStaff == null) { currentStaff = new Score.Staff(); score.staves.add(currentStaff); }
                            // The fallback keeps one clef a part: that of its own staff number, so a
                            // second staff's clef (a piano part's bass) does not replace it.
                            if (spec != null && num == currentStaff.declaredStaff) {
                                // 兜底路径只能落 4 值谱号；超出时记录一条警告，避免静默丢失
                                currentStaff.clef = spec.legacyIndexCompat();
                                currentStaff.clefDeclared = true;
                                if (!spec.isLegacyRepresentable()) {
                                    score.warnings.add("谱号校验：第 " + num + " 行谱号 "
                                            + spec.canonical() + "（" + spec.nameZh()
                                            + "）超出旧 4 值口径（只装得下 G2/F4/C3/C4）"
                                            + " ⇒ 本兜底解析路径只能降级显示为中音谱号，请核对"
                                            + "（主解析路径 com.alsanex.music.MusicXmlCore 会保留无损三元组）");
                                }
                            }
                            break;
                        // Only durations read after this point use the new value; durations read
                        // earlier were already divided by the old one.
                        case "divisions": divisions = parseInt(readText(parser), 1); break;
                        case "step": if (currentNote != null) currentNote.step = readText(parser); break;
                        case "octave": if (currentNote != null) currentNote.octave = parseInt(readText(parser), 4); break;
                        case "alter": if (currentNote != null) currentNote.alter = parseInt(readText(parser), 0); break;
                        case "fifths": score.fifths = parseInt(readText(parser), 0); break;
                        case "mode": score.mode = readText(parser); break;
                        case "movement-title": if (score.title.isEmpty()) score.title = readText(parser); break;
                        case "per-minute": score.bpm = parseInt(readText(parser), 60); break;
                        case "rest": if (currentNote != null) currentNote.rest = true; break;
                        case "duration":
                            if (currentNote != null) currentNote.duration = parseInt(readText(parser), 1);
                            else if (move != 0) beatPos += move * (float) parseInt(readText(parser), 0) / divisions;
                            break;
                        case "type": if (currentNote != null) currentNote.type = readText(parser); break;
                        case "dot": if (currentNote != null) currentNote.dots++; break;
                        // MusicXML staff numbers start at 1 and are stored 0-based here, so a note
                        // with no staff tag keeps whatever default the Note class has.
                        case "staff": if (currentNote != null) currentNote.staff = parseInt(readText(parser), 1) - 1; break;
                        case "voice": if (currentNote != null) currentNote.voice = parseInt(readText(parser), 1); break;
                        // Missing beats or beat-type children leave the 4/4 default in place.
                        case "time":
                            int actualBeats = 4, actualBeatType = 4;
                            int depthBS = 1;
                            // Every start tag raises the depth and every end tag lowers it, so the
                            // loop stops at the end tag that closes the time element.
                            while (depthBS > 0) {
                                int next = parser.next();
                                if (next == XmlPullParser.START_TAG) {
                                    depthBS++;
                                    String st = parser.getName();
                                    if ("beats".equals(st)) actualBeats = parseInt(readText(parser), 4);
                                    else if ("beat-type".equals(st)) actualBeatType = parseInt(readText(parser), 4);
                                } else if (next == XmlPullParser.END_TAG) {
                                    depthBS--;
                                }
                            }
                            score.beatsPerMeasure = actualBeats;
                            score.beatUnit = actualBeatType;
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("note".equals(tag) && currentNote != null) {
                        // Rests and unpitched notes have no step, so their midi value is left at
                        // the Note default.
                        if (currentNote.step != null && !currentNote.step.isEmpty())
                            currentNote.midi = noteToMidi(currentNote.step, currentNote.octave, currentNote.alter);
                        // A chord note starts where the previous non-chord note started and does
                        // not advance the position. With divisions 2, a quarter note of duration 2
                        // at beat 1 sets chordStart to 1 and beatPos to 2, and a following chord
                        // note also starts at 1.
                        currentNote.startBeat = chord ? chordStart : beatPos;
                        currentNote.beatDuration = (float) currentNote.duration / divisions;
                        if (!chord) { chordStart = beatPos; beatPos += currentNote.beatDuration; }
                        chord = false;
                        if (currentMeasure != null) currentMeasure.notes.add(currentNote);
                        currentNote = null;
                    } else if ("backup".equals(tag) || "forward".equals(tag)) move = 0;
                    else if ("part".equals(tag)) currentStaff = null;
                    break;
            }
            event = parser.next();
        }
        // Indices run on across staves, so the first note of the second staff follows the last
        // note of the first.
        for (Score.Staff s : score.staves) for (Score.Measure m : s.measures) for (Score.Note n : m.notes) n.globalIndex = globalIdx++;
        return score;
    }

    /**
     * Builds the MIDI number from the octave and the semitone offset of the step letter plus
     * alter. For example, C4 gives 5*12+0 = 60 and A4 gives 5*12+9 = 69; a step not found in the
     * letter string gives 60.
     */
    private static int noteToMidi(String step, int octave, int alter) {
        int[] map = {0, 2, 4, 5, 7, 9, 11}; String steps = "CDEFGAB";
        int idx = steps.indexOf(step); if (idx < 0) return 60;
        return (octave + 1) * 12 + map[idx] + alter;
    }

    /**
     * Null or non-numeric text, including surrounding-only whitespace, gives the default instead
     * of an exception.
     */
    private int parseInt(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
    /**
     * Reads text only when it is the very next event; otherwise it returns "" and the event it
     * consumed is not seen by the main loop.
     */
    private String readText(XmlPullParser p) throws IOException, XmlPullParserException { String r = ""; if (p.next() == XmlPullParser.TEXT) r = p.getText(); return r; }
}
