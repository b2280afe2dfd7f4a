/*
 * Scores a played performance against a reference score, note by note and bar by bar. Callers set
 * bpm and the reference list, append detected notes with addUserNote, then call analyze. analyze
 * turns each reference start beat into seconds and shifts every one by a timing offset estimated
 * from the first entries. It then pairs each playable reference note with the closest user note
 * within half a beat, never going back before the previous match. resetUser clears only the user
 * notes, keeping reference and bpm for another run.
 */
package com.alsanex.v2.engine;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public class ComparisonEngine {
    /**
     * At the default 60 bpm one beat lasts one second, so startBeat values equal expected onset
     * seconds before the phase offset is added.
     */
    private float bpm = 60.0f;
    private List<ReferenceNote> reference = new ArrayList<>();
    private final List<UserNote> userBuffer = new CopyOnWriteArrayList<>();

    public static class ReferenceNote {
        public int alter;
        public int bar;
        public float beat;
        public float beatPos;
        public int clef;
        public float duration;
        public boolean isRest;
        public int midi;
        public String noteName;
        public float startBeat;
        public float startMsMs;
        public int staff;
        public int voice;

        /**
         * Builds a pitched note: the int beat is widened into the float field, and the name comes
         * from midiToName, so midi 61 gives "C#4".
         */
        public ReferenceNote(int midi, float startBeat, float duration, int bar, int beat, int alter) {
            this.beatPos = 0.0f;
            this.startMsMs = 0.0f;
            this.staff = 1;
            this.voice = 1;
            this.clef = 0;
            this.isRest = false;
            this.midi = midi;
            this.startBeat = startBeat;
            this.duration = duration;
            this.bar = bar;
            this.beat = beat;
            this.alter = alter;
            this.noteName = ComparisonEngine.midiToName(midi);
        }

        /**
         * Builds a rest with midi -1. analyze skips it for scoring, but estimatePhaseOffset still
         * uses its startBeat because it takes the first entries by index.
         */
        public ReferenceNote(float startBeat, float duration, int bar, int beat) {
            this.beatPos = 0.0f;
            this.startMsMs = 0.0f;
            this.staff = 1;
            this.voice = 1;
            this.clef = 0;
            this.midi = -1;
            this.isRest = true;
            this.startBeat = startBeat;
            this.duration = duration;
            this.bar = bar;
            this.beat = beat;
            this.alter = 0;
            this.noteName = "R";
        }
    }

    public static class UserNote {
        public int centDeviation;
        public float confidence;
        public int midi;
        public float onsetTime;

        /**
         * onsetTime is in seconds on the reference's clock, where beat 0 sits at time 0 plus the
         * phase offset. centDeviation is judged against a ±20 cent limit.
         */
        public UserNote(int midi, float onsetTime, float confidence, int centDeviation) {
            this.midi = midi;
            this.onsetTime = onsetTime;
            this.confidence = confidence;
            this.centDeviation = centDeviation;
        }
    }

    public static class NoteResult {
        public int bar;
        public float beat;
        public int centOffset;
        public boolean extra;
        public int index;
        public boolean missed;
        public boolean pitchCorrect;
        public boolean playedEarly;
        public boolean playedLate;
        public ReferenceNote ref;
        public boolean rhythmCorrect;
        public float rhythmOffset;
        public UserNote user;

        public String getPitchFeedback() {
            String unit;
            // A missed note, or one flagged extra, reports that state before its pitch is looked
            // at.
            if (this.missed) {
                return "漏音";
            }
            if (this.extra) {
                return "多音";
            }
            if (this.pitchCorrect) {
                return "准";
            }
            // Example: 35 cents gives the sharp message with 35, and -35 gives the flat message
            // with 35 after the sign flip. A wrong midi with 5 cents falls through to the last
            // message showing 5.
            int cents = this.centOffset;
            if (cents > 20) {
                StringBuilder sb = new StringBuilder("偏高 ");
                sb.append(cents);
                unit = "音分";
                sb.append(unit);
                return sb.toString();
            }
            if (cents < -20) {
                StringBuilder sb2 = new StringBuilder("偏低 ");
                sb2.append(-cents);
                unit = "音分";
                sb2.append(unit);
                return sb2.toString();
            }
            return "音不准 (偏差" + this.centOffset + "音分)";
        }

        public String getRhythmFeedback() {
            if (this.missed) {
                return "";
            }
            // Uses the same 0.05 s limit as analyze. At exactly ±0.05 neither playedEarly nor
            // playedLate is set, so the result is empty. The sign is kept: an offset of -0.12
            // shows as -120ms.
            if (Math.abs(this.rhythmOffset) < 0.05f) {
                return "准时";
            }
            if (this.playedEarly) {
                return "偏快 " + String.format("%.0f", Float.valueOf(this.rhythmOffset * 1000.0f)) + "ms";
            }
            if (!this.playedLate) {
                return "";
            }
            return "偏慢 " + String.format("%.0f", Float.valueOf(this.rhythmOffset * 1000.0f)) + "ms";
        }

        public String getSummary() {
            boolean pitchOk = this.pitchCorrect;
            // A missed note has both flags false, so it yields the missed pitch text followed by
            // the rhythm label with empty text. A note wrong only in rhythm starts with a space.
            if (pitchOk && this.rhythmCorrect) {
                return "✅";
            }
            StringBuilder sb = new StringBuilder();
            if (!pitchOk) {
                sb.append("🔴音 ");
                sb.append(getPitchFeedback());
            }
            if (!this.rhythmCorrect) {
                sb.append(" 🟡节奏 ");
                sb.append(getRhythmFeedback());
            }
            return sb.toString();
        }
    }

    /**
     * One note can raise missedNotes, pitchErrors and rhythmErrors at once, so these counts need
     * not add up to totalNotes.
     */
    public static class PracticeReport {
        public List<BarSummary> barSummaries;
        public int correctNotes;
        public List<NoteResult> details;
        public int missedNotes;
        public float overallAccuracy;
        public int pitchErrors;
        public int rhythmErrors;
        public int step;
        public int totalNotes;
    }

    public static class BarSummary {
        public float accuracy;
        public int bar;
        public int correctCount;
        public int missedCount;
        public int pitchErrorCount;
        public int rhythmErrorCount;
        public int totalNotes;

        public BarSummary(int bar) {
            this.bar = bar;
        }
    }

    /**
     * Pairs each of the first eight reference entries (or fewer) with the user note whose onset is
     * nearest in either direction, keeping the earlier note on ties. It returns the median of the
     * signed gaps, taking the upper middle value for an even count: gaps -0.30, 0.10, 0.11 and
     * 0.12 give 0.11 s.
     */
    private float estimatePhaseOffset(List<ReferenceNote> reference, List<UserNote> buffer, float beatsPerSecond) {
        if (reference.isEmpty() || buffer.isEmpty()) {
            return 0.0f;
        }
        ArrayList offsets = new ArrayList();
        int count = Math.min(8, reference.size());
        for (int i = 0; i < count; i++) {
            float refTime = reference.get(i).startBeat / beatsPerSecond;
            float bestDelta = Float.MAX_VALUE;
            UserNote nearest = null;
            for (UserNote userNote : buffer) {
                float delta = userNote.onsetTime - refTime;
                if (Math.abs(delta) < Math.abs(bestDelta)) {
                    bestDelta = delta;
                    nearest = userNote;
                }
            }
            if (nearest != null) {
                offsets.add(Float.valueOf(bestDelta));
            }
        }
        if (offsets.isEmpty()) {
            return 0.0f;
        }
        Collections.sort(offsets);
        float median = ((Float) offsets.get(offsets.size() / 2)).floatValue();
        // A median larger than four beats in seconds is dropped to 0; at 120 bpm that limit is 2
        // s.
        return Math.abs(median) > (60.0f / this.bpm) * 4.0f ? 0.0f : median;
    }

    /**
     * Lets analyze leave the extra flag unset for a user note that lies near a neighbouring
     * reference onset, treating it as that entry's note. Neighbours are taken by index, so rests
     * count as neighbours too.
     */
    private boolean matched(UserNote note, int userIndex, int refIndex, float phaseOffset, float beatsPerSecond) {
        // This uses a fixed 0.3 s window, independent of bpm, over reference entries refIndex±2
        // other than refIndex itself, clamped to the list.
        for (int i = Math.max(0, refIndex - 2); i <= Math.min(this.reference.size() - 1, refIndex + 2); i++) {
            if (i != refIndex && Math.abs(note.onsetTime - ((this.reference.get(i).startBeat / beatsPerSecond) + phaseOffset)) < 0.3f) {
                return true;
            }
        }
        return false;
    }

    /**
     * analyze walks the buffer by index and never returns to indices at or before the last match,
     * so a note appended out of onset order can be passed over for later reference notes.
     */
    public void addUserNote(UserNote note) {
        this.userBuffer.add(note);
    }

    public PracticeReport analyze() {
        PracticeReport practiceReport = new PracticeReport();
        practiceReport.barSummaries = new ArrayList();
        practiceReport.details = new ArrayList();
        // With no reference or no user notes, both lists are empty and every count, totalNotes
        // included, stays at 0.
        if (this.reference.isEmpty() || this.userBuffer.isEmpty()) {
            return practiceReport;
        }
        float currentBpm = this.bpm;
        float beatsPerSecond = currentBpm / 60.0f;
        // Half a beat in seconds, e.g. 0.25 s at 120 bpm; a candidate must be strictly closer than
        // this.
        float matchWindow = (60.0f / currentBpm) * 0.5f;
        float phaseOffset = estimatePhaseOffset(this.reference, this.userBuffer, beatsPerSecond);
        HashMap map = new HashMap();
        // Index of the first user note still open for matching. It only moves forward, so each
        // user note pairs with at most one reference note.
        int searchStart = 0;
        for (int refIndex = 0; refIndex < this.reference.size(); refIndex++) {
            ReferenceNote refNote = this.reference.get(refIndex);
            if (!refNote.isRest && refNote.midi >= 0) {
                NoteResult noteResult = new NoteResult();
                noteResult.index = refIndex;
                noteResult.ref = refNote;
                noteResult.bar = refNote.bar;
                noteResult.beat = refNote.beat;
                // Example: startBeat 3 at 120 bpm gives 3 / 2 = 1.5 s, and a phase offset of 0.1 s
                // makes 1.6 s.
                float expectedTime = (refNote.startBeat / beatsPerSecond) + phaseOffset;
                UserNote bestMatch = null;
                int bestIndex = -1;
                for (int userIndex = searchStart; userIndex < this.userBuffer.size(); userIndex++) {
                    UserNote candidate = this.userBuffer.get(userIndex);
                    float distance = Math.abs(candidate.onsetTime - expectedTime);
                    if (distance < matchWindow && (bestMatch == null || distance < Math.abs(bestMatch.onsetTime - expectedTime))) {
                        bestMatch = candidate;
                        bestIndex = userIndex;
                    }
                }
                if (bestMatch != null) {
                    noteResult.user = bestMatch;
                    searchStart = bestIndex + 1;
                    noteResult.pitchCorrect = bestMatch.midi == refNote.midi && Math.abs(bestMatch.centDeviation) <= 20;
                    noteResult.centOffset = bestMatch.centDeviation;
                    float offset = bestMatch.onsetTime - expectedTime;
                    noteResult.rhythmOffset = offset;
                    // A gap of exactly ±0.05 s leaves all three rhythm flags false, so the note
                    // counts as a rhythm error.
                    noteResult.playedEarly = offset < -0.05f;
                    noteResult.playedLate = offset > 0.05f;
                    noteResult.rhythmCorrect = Math.abs(offset) < 0.05f;
                    if (Math.abs(bestMatch.centDeviation) > 20) {
                        noteResult.pitchCorrect = false;
                    }
                } else {
                    // A miss does not move searchStart, so the same user notes stay available to
                    // the next reference note.
                    noteResult.missed = true;
                    noteResult.pitchCorrect = false;
                    noteResult.rhythmCorrect = false;
                }
                // Sets extra when a remaining user note falls inside this note's window and is not
                // near a neighbouring onset. After a miss no such note exists, because it would
                // have been the match. extra is read only by getPitchFeedback and never changes
                // the counters.
                if (searchStart < this.userBuffer.size()) {
                    int userIndex = searchStart;
                    while (userIndex < this.userBuffer.size()) {
                        UserNote other = this.userBuffer.get(userIndex);
                        if (Math.abs(other.onsetTime - expectedTime) < matchWindow && !matched(other, searchStart, refIndex, phaseOffset, beatsPerSecond) && !noteResult.extra) {
                            noteResult.extra = true;
                        }
                        userIndex++;
                    }
                }
                // A correct note adds only to correctNotes; otherwise each failing check adds to
                // its own counter.
                if (noteResult.pitchCorrect && noteResult.rhythmCorrect && !noteResult.missed) {
                    practiceReport.correctNotes++;
                } else {
                    if (noteResult.missed) {
                        practiceReport.missedNotes++;
                    }
                    if (!noteResult.pitchCorrect) {
                        practiceReport.pitchErrors++;
                    }
                    if (!noteResult.rhythmCorrect) {
                        practiceReport.rhythmErrors++;
                    }
                }
                // Creates the bar's summary on first use
                map.computeIfAbsent(refNote.bar, bar -> new BarSummary((Integer) bar));
                BarSummary barSummary = (BarSummary) map.get(refNote.bar);
                barSummary.totalNotes++;
                if (noteResult.missed) {
                    barSummary.missedCount++;
                }
                if (!noteResult.pitchCorrect) {
                    barSummary.pitchErrorCount++;
                }
                if (!noteResult.rhythmCorrect) {
                    barSummary.rhythmErrorCount++;
                }
                if (noteResult.pitchCorrect && noteResult.rhythmCorrect) {
                    barSummary.correctCount++;
                }
                practiceReport.details.add(noteResult);
            }
        }
        // Recounts playable entries with the same test as above, so totalNotes equals
        // details.size() for a list without nulls.
        int playableNotes = 0;
        for (ReferenceNote noteRef : this.reference) {
            if (noteRef != null && !noteRef.isRest && noteRef.midi >= 0) {
                playableNotes++;
            }
        }
        practiceReport.totalNotes = playableNotes;
        // Example: 7 correct out of 10 playable notes gives 0.7.
        practiceReport.overallAccuracy = playableNotes > 0 ? (float) practiceReport.correctNotes / playableNotes : 0.0f;
        for (BarSummary barSummary2 : (Collection<BarSummary>) map.values()) {
            int barTotal = barSummary2.totalNotes;
            barSummary2.accuracy = barTotal > 0 ? (float) barSummary2.correctCount / barTotal : 0.0f;
            practiceReport.barSummaries.add(barSummary2);
        }
        // HashMap gives no order, so the summaries are sorted by ascending bar before the report
        // is returned.
        practiceReport.barSummaries.sort(ComparisonEngine::compareByBar);
        return practiceReport;
    }

    /**
     * Derives the position from list sizes alone, not from matching: 5 user notes against 10
     * reference entries give 4.
     */
    public int getCurrentMatchIndex() {
        if (this.userBuffer.isEmpty() || this.reference.isEmpty()) {
            return -1;
        }
        return Math.min(this.userBuffer.size() - 1, this.reference.size() - 1);
    }

    public List<UserNote> getUserNotes() {
        return new ArrayList(this.userBuffer);
    }

    public void resetUser() {
        this.userBuffer.clear();
    }

    /**
     * analyze divides by this value and by 60 over it, so it needs a positive bpm; a change
     * applies from the next analyze call.
     */
    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public void setReference(List<ReferenceNote> reference) {
        this.reference = reference;
    }

    private static int compareByBar(BarSummary first, BarSummary second) {
        return Integer.compare(first.bar, second.bar);
    }

    /**
     * The octave is midiNote / 12 - 1, so 60 gives "C4", 69 gives "A4" and 0 gives "C-1". Negative
     * input returns "R" before the table is used.
     */
    private static String midiToName(int midiNote) {
        if (midiNote < 0) {
            return "R";
        }
        return new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"}[Math.floorMod(midiNote, 12)] + (midiNote / 12 - 1);
    }
}
