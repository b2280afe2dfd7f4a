/*
 * Robolectric tests for MusicXML import into a ScoreLibrary and for the parser. score() builds a
 * two-bar C major scale document. The same bytes are imported twice, to check the first result and
 * then deduplication. Empty and truncated input must fail, and parsing the generated text must
 * return the expected notes and meter.
 */
package com.alsanex.music;

import androidx.test.core.app.ApplicationProvider;

import com.alsanex.v2.model.ScoreLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicXmlImporterTest {

    /**
     * Two 4/4 bars of quarter notes at divisions 1; only bar 1 carries the key (0 fifths), time,
     * treble clef and tempo 90. The title is inserted into work-title as given.
     */
    public static String score(String title) {
        StringBuilder notes = new StringBuilder();
        String[] steps = {"C", "D", "E", "F", "G", "A", "B", "C"};
        for (int m = 0; m < 2; m++) {
            notes.append("<measure number=\"").append(m + 1).append("\">");
            if (m == 0) {
                notes.append("<attributes><divisions>1</divisions><key><fifths>0</fifths></key>"
                        + "<time><beats>4</beats><beat-type>4</beat-type></time>"
                        + "<clef><sign>G</sign><line>2</line></clef></attributes>"
                        + "<direction><sound tempo=\"90\"/></direction>");
            }
            for (int i = 0; i < 4; i++) {
                notes.append("<note><pitch><step>").append(steps[m * 4 + i]).append("</step><octave>")
                        .append(m * 4 + i == 7 ? 5 : 4).append("</octave></pitch><duration>1</duration><type>quarter</type></note>");
            }
            notes.append("</measure>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><score-partwise version=\"3.1\"><work><work-title>" + title
                + "</work-title></work><part-list><score-part id=\"P1\"><part-name>Piano</part-name></score-part></part-list>"
                + "<part id=\"P1\">" + notes + "</part></score-partwise>";
    }

    @Test
    public void importsScaleThenDedupsSameFile() {
        // The library sits on the Robolectric application context, so each test starts with an
        // empty one.
        ScoreLibrary library = new ScoreLibrary(ApplicationProvider.getApplicationContext());
        byte[] bytes = score("音阶").getBytes(StandardCharsets.UTF_8);

        // The first import must succeed and not count as a duplicate. The title comes from
        // work-title, and the counts match the 8 notes and 2 measures that score() writes.
        MusicXmlImporter.Result first = MusicXmlImporter.importBytes(library, bytes, "scale.musicxml", "test");
        assertTrue(first.message, first.ok);
        assertFalse(first.deduped);
        assertEquals("音阶", first.title);
        assertEquals(8, first.noteCount);
        assertEquals(2, first.measureCount);

        // Identical bytes against the same library now report deduped.
        MusicXmlImporter.Result again = MusicXmlImporter.importBytes(library, bytes, "scale.musicxml", "test");
        assertTrue(again.deduped);
    }

    @Test
    public void rejectsEmptyAndMalformedFiles() {
        ScoreLibrary library = new ScoreLibrary(ApplicationProvider.getApplicationContext());
        // Both an empty array and an unclosed tag must give ok false rather than throw.
        assertFalse(MusicXmlImporter.importBytes(library, new byte[0], "x.musicxml", "test").ok);
        assertFalse(MusicXmlImporter.importBytes(library, "<score-partwise><part".getBytes(StandardCharsets.UTF_8),
                "x.musicxml", "test").ok);
    }

    @Test
    public void parserReadsPitchesAndMeter() {
        // Parses the text directly, without a library; notes keep document order, so index 2 is E.
        MusicXmlParser.ScoreData data = new MusicXmlParser().parse(score("t"));
        assertEquals(8, data.notes.size());
        assertEquals("E", data.notes.get(2).step);
        assertEquals(2, data.totalMeasures);
        assertEquals(4, data.beats);
    }
}
