/*
 * Reads a MusicXML string into a ScoreData holding meter, tempo, divisions, title, composer and a
 * flat list of notes and rests. parse builds a DOM with external-entity features turned off.
 * parseScoreInfo then fills the header fields from the first matching elements anywhere in the
 * document, and parseNotes walks every measure element in document order. ScoreData starts at 4/4,
 * 120 BPM and 48 divisions, and these values remain wherever an element is absent. Any exception,
 * such as a non-numeric beats value, stops parsing, and parse returns whatever had been filled by
 * then.
 */
package com.alsanex.music;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MusicXmlParser {

    /**
     * A pitched note or a rest. pitch is a MIDI number computed from step and octave alone, and
     * measure is the 1-based index assigned by parseNotes.
     */
    public static class Note {
        public String step;
        public int octave;
        public int duration;
        public int measure;
        public boolean isRest;
        public double time;
        public int pitch;

        public Note(String step, int octave, int duration, int measure) {
            this.step = step;
            this.octave = octave;
            this.duration = duration;
            this.measure = measure;
            this.isRest = false;
            this.pitch = calculateMidiPitch(step, octave);
        }

        /**
         * Rest constructor: step is empty and pitch is 0, so callers should test isRest, because a
         * pitched C at octave -1 also yields pitch 0.
         */
        public Note(int duration, int measure) {
            this.duration = duration;
            this.measure = measure;
            this.isRest = true;
            this.pitch = 0;
            this.octave = 0;
            this.step = "";
        }

        private int calculateMidiPitch(String step, int octave) {
            int semitone;
            switch (step) {
                case "C": semitone = 0; break;
                case "D": semitone = 2; break;
                case "E": semitone = 4; break;
                case "F": semitone = 5; break;
                case "G": semitone = 7; break;
                case "A": semitone = 9; break;
                case "B": semitone = 11; break;
                default: semitone = 0;
            }
            // Example: C4 gives (4+1)*12+0 = 60 and A4 gives 5*12+9 = 69. An empty or unrecognised
            // step falls to semitone 0, so it maps to the C of its octave.
            return (octave + 1) * 12 + semitone;
        }
    }

    public static class ScoreData {
        public String title;
        public String composer;
        public int beats;
        public int beatType;
        public int tempo;
        public int divisions;
        public int totalMeasures;
        public List<Note> notes = new ArrayList<>();

        /**
         * Defaults stand in for any header element that parseScoreInfo does not find or does not
         * reach before an exception.
         */
        public ScoreData() {
            this.beats = 4;
            this.beatType = 4;
            this.tempo = 120;
            this.divisions = 48;
            this.totalMeasures = 0;
        }
    }

    public ScoreData parse(String xmlContent) {
        ScoreData scoreData = new ScoreData();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xmlContent)));

            parseScoreInfo(doc, scoreData);
            parseNotes(doc, scoreData);

        } catch (Exception e) {
            // The exception is printed and swallowed, so callers always get a non-null ScoreData
            // and cannot tell a failed parse from a sparse document.
            e.printStackTrace();
        }
        return scoreData;
    }

    // Turn off external entity / external DTD loading where the parser supports it
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set in its own try, so a parser that rejects one feature name still gets
        // the others applied.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (Exception ignored) {
            }
        }
    }

    private void parseScoreInfo(Document doc, ScoreData scoreData) {
        NodeList titleList = doc.getElementsByTagName("work-title");
        if (titleList.getLength() > 0) {
            // Only the first work-title in the document is used; title stays null when there is
            // none.
            scoreData.title = titleList.item(0).getTextContent();
        }

        NodeList creditWordsList = doc.getElementsByTagName("credit-words");
        for (int i = 0; i < creditWordsList.getLength(); i++) {
            Element creditWord = (Element) creditWordsList.item(i);
            // Takes the first credit-words whose parent element has a credit-type attribute equal
            // to "composer". composer stays null if none matches.
            if (creditWord.getParentNode() != null &&
                "composer".equals(((Element) creditWord.getParentNode()).getAttribute("credit-type"))) {
                scoreData.composer = creditWord.getTextContent();
                break;
            }
        }

        // Only the first time element in the whole document is read, so later meter changes do not
        // affect beats or beatType.
        NodeList timeList = doc.getElementsByTagName("time");
        if (timeList.getLength() > 0) {
            Element time = (Element) timeList.item(0);
            NodeList beatsList = time.getElementsByTagName("beats");
            NodeList beatTypeList = time.getElementsByTagName("beat-type");
            if (beatsList.getLength() > 0) {
                // getTextContent is not trimmed, so a value with surrounding whitespace makes
                // parseInt throw and ends the whole parse.
                scoreData.beats = Integer.parseInt(beatsList.item(0).getTextContent());
            }
            if (beatTypeList.getLength() > 0) {
                scoreData.beatType = Integer.parseInt(beatTypeList.item(0).getTextContent());
            }
        }

        NodeList metronomeList = doc.getElementsByTagName("metronome");
        if (metronomeList.getLength() > 0) {
            Element metronome = (Element) metronomeList.item(0);
            NodeList perMinuteList = metronome.getElementsByTagName("per-minute");
            if (perMinuteList.getLength() > 0) {
                // A fractional tempo such as "72.5" also throws here, which skips divisions and
                // every note.
                scoreData.tempo = Integer.parseInt(perMinuteList.item(0).getTextContent());
            }
        }

        NodeList divisionsList = doc.getElementsByTagName("divisions");
        if (divisionsList.getLength() > 0) {
            scoreData.divisions = Integer.parseInt(divisionsList.item(0).getTextContent());
        }
    }

    private void parseNotes(Document doc, ScoreData scoreData) {
        NodeList measureList = doc.getElementsByTagName("measure");
        for (int i = 0; i < measureList.getLength(); i++) {
            Element measure = (Element) measureList.item(i);
            // Measure numbers come from document position (1, 2, 3, …), not from the measure's
            // number attribute.
            int measureNumber = i + 1;
            
            NodeList noteList = measure.getElementsByTagName("note");
            for (int j = 0; j < noteList.getLength(); j++) {
                Element noteElem = (Element) noteList.item(j);
                
                // A note counts as a rest if a rest element appears anywhere beneath it.
                NodeList restList = noteElem.getElementsByTagName("rest");
                boolean isRest = restList.getLength() > 0;

                // A note without a duration element, for example a grace note, is stored with
                // duration 0.
                int duration = 0;
                NodeList durationList = noteElem.getElementsByTagName("duration");
                if (durationList.getLength() > 0) {
                    duration = Integer.parseInt(durationList.item(0).getTextContent());
                }

                if (isRest) {
                    Note note = new Note(duration, measureNumber);
                    scoreData.notes.add(note);
                } else {
                    NodeList pitchList = noteElem.getElementsByTagName("pitch");
                    // A non-rest note with no pitch element adds nothing to the list.
                    if (pitchList.getLength() > 0) {
                        Element pitch = (Element) pitchList.item(0);
                        
                        String step = "";
                        NodeList stepList = pitch.getElementsByTagName("step");
                        if (stepList.getLength() > 0) {
                            step = stepList.item(0).getTextContent();
                        }

                        // Octave 4 is assumed when the pitch has no octave element.
                        int octave = 4;
                        NodeList octaveList = pitch.getElementsByTagName("octave");
                        if (octaveList.getLength() > 0) {
                            octave = Integer.parseInt(octaveList.item(0).getTextContent());
                        }

                        Note note = new Note(step, octave, duration, measureNumber);
                        scoreData.notes.add(note);
                    }
                }
            }
        }
        // Equals the number of measure elements found in the whole document, which also bounds
        // every measure index stored above.
        scoreData.totalMeasures = measureList.getLength();
    }
}
