/*
 * Draws a five-line staff with an oval head and a stem for each note, spaced so that at most 16
 * notes fill the width, and scrolls sideways to follow playback. Callers supply a list through
 * setNotes, then advance with setCurrentNote and markNotePlayed. The current note is drawn gold
 * with its name and a cursor, and played notes light blue. scrollOffset is written by
 * setCurrentNote and read by both draw passes, which keeps notes, bar lines and cursor aligned.
 * Bars are counted by grouping a fixed number of notes, not by durations.
 */
package com.alsanex.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends View {

    /**
     * Held by reference: setNotes stores the caller's list and getNotes returns it, so played
     * flags set through markNotePlayed are seen by anyone holding the list.
     */
    private List<Note> notes;
    /**
     * -1 means no note is current, which suppresses the highlight, label and cursor.
     */
    private int currentNoteIndex = -1;
    private int currentBarIndex = 0;
    private int beatsPerMeasure = 4;

    /**
     * Pixel shift subtracted from every note, bar line and cursor x; setCurrentNote never makes it
     * negative.
     */
    private float scrollOffset = 0;

    private Paint linePaint;
    private Paint notePaint;
    private Paint highlightPaint;
    private Paint textPaint;
    private Paint cursorPaint;
    private Paint barLinePaint;

    private int staffLineCount = 5;
    private float lineSpacing = 12f;
    /**
     * With lineSpacing 12, the five lines sit at y 60, 72, 84, 96 and 108.
     */
    private float staffTop = 60f;

    private int staffLineColor = 0xFF4A4A5E;
    private int noteColor = 0xFF6C5CE7;
    private int highlightColor = 0xFFFFD700;
    private int playedColor = 0xFF74B9FF;

    public static class Note {
        public String name;
        public int position;
        public int midiNote;
        /**
         * Set only by markNotePlayed; nothing in this class clears it.
         */
        public boolean played;

        public Note(String name, int position, int midiNote) {
            this.name = name;
            this.position = position;
            this.midiNote = midiNote;
            this.played = false;
        }
    }

    public ScoreView(Context context) {
        super(context);
        init();
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        notes = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setColor(staffLineColor);
        linePaint.setStrokeWidth(1f);

        notePaint = new Paint();
        notePaint.setColor(noteColor);
        notePaint.setStyle(Paint.Style.FILL);

        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(14f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        cursorPaint = new Paint();
        cursorPaint.setColor(0xFFFDCB6E);
        cursorPaint.setStrokeWidth(3f);

        barLinePaint = new Paint();
        barLinePaint.setColor(0xFF4A4A5E);
        barLinePaint.setStrokeWidth(2f);
    }

    /**
     * Clears the current note but leaves scrollOffset and currentBarIndex as they were.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes != null ? notes : new ArrayList<>();
        this.currentNoteIndex = -1;
        invalidate();
    }

    public void setCurrentNote(int index) {
        this.currentNoteIndex = index;
        // 用 beatsPerMeasure 算当前小节号
        if (beatsPerMeasure > 0) {
            // Each note counts as one beat, so with 4 beats index 9 is in bar 9 / 4 = 2
            // (zero-based), and index -1 gives bar 0 because integer division truncates.
            currentBarIndex = index / beatsPerMeasure;
        }
        // 当前音符越过中线偏右时向右滚动，回到可视区左侧之前时向左滚动
        float spacing = (getWidth() - 80f) / Math.max(1, Math.min(notes.size(), 16));
        // This matches drawNotes' x before the offset is applied. With width 1080 and 20 notes,
        // spacing is 1000 / 16 = 62.5, so index 12 sits at 790, beyond 540 + 180 = 720;
        // scrollOffset becomes 250, which draws the note at the center.
        float noteX = 40 + index * spacing;
        float centerX = (float) getWidth() / 2;
        if (noteX > centerX + getWidth() / 6f) {
            scrollOffset = noteX - centerX;
        } else if (noteX < scrollOffset) {
            scrollOffset = Math.max(0, noteX - centerX);
        }
        invalidate();
    }

    /**
     * A value of 0 or less freezes currentBarIndex, makes getBarCount return 1 and makes drawStaff
     * skip bar lines.
     */
    public void setBeatsPerMeasure(int beats) {
        this.beatsPerMeasure = beats;
        invalidate();
    }

    public int getCurrentBarIndex() {
        return currentBarIndex;
    }

    public int getBarCount() {
        if (beatsPerMeasure <= 0 || notes.isEmpty()) return 1;
        // For example, 10 notes with 4 beats give ceil(2.5) = 3 bars.
        return (int) Math.ceil((float) notes.size() / beatsPerMeasure);
    }

    public void markNotePlayed(int index) {
        // Out-of-range indices are ignored, and no redraw is requested for them.
        if (index >= 0 && index < notes.size()) {
            notes.get(index).played = true;
            invalidate();
        }
    }

    public List<Note> getNotes() {
        return notes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        drawStaff(canvas, width);
        drawNotes(canvas);
    }

    private void drawStaff(Canvas canvas, int width) {
        // Staff lines span the view width and stay put while the notes scroll.
        float startX = 20;
        float endX = width - 20;

        for (int i = 0; i < staffLineCount; i++) {
            float y = staffTop + i * lineSpacing;
            canvas.drawLine(startX, y, endX, y, linePaint);
        }

        // 小节线按音符间距画，每 beatsPerMeasure 个音符一条
        if (beatsPerMeasure <= 0 || notes.isEmpty()) return;
        float spacing = (width - 80f) / Math.max(1, Math.min(notes.size(), 16));
        int bars = getBarCount();
        for (int i = 1; i < bars; i++) {
            // Bar line i sits on note index i × beatsPerMeasure, the first note of the next bar;
            // with spacing 62.5 and 4 beats, the first line is at 40 + 250 = 290 before scrolling.
            // With the defaults each line runs from y 50 to 130.
            float barX = 40 + i * beatsPerMeasure * spacing - scrollOffset;
            if (barX > 20 && barX < width - 20) {
                canvas.drawLine(barX, staffTop - 10f, barX,
                        staffTop + staffLineCount * lineSpacing + 10f, barLinePaint);
            }
        }
    }

    // 音符间距按最多 16 个音符均分画布宽度
    private void drawNotes(Canvas canvas) {
        if (notes.isEmpty()) return;

        int width = getWidth();
        float noteWidth = 16f;
        float spacing = (width - 80f) / Math.max(1, Math.min(notes.size(), 16)); // 动态间距
        float startX = 40 - scrollOffset;

        // The 50-pixel margin past each edge keeps half-visible heads drawn as they scroll in or
        // out.
        float visibleStart = -50;
        float visibleEnd = width + 50;

        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            float x = startX + i * spacing;
            // Higher positions draw higher: y = 60 + 6 × (4 − position), so position 4 lands on
            // the top line at 60 and position 0 on the middle line at 84.
            float y = staffTop + lineSpacing / 2.0f * (4 - note.position);

            if (x < visibleStart || x > visibleEnd) continue;

            Paint paint;
            // notePaint is shared by played and unplayed notes, so its color is set in both
            // branches; highlightPaint keeps its own gold.
            if (i == currentNoteIndex) {
                paint = highlightPaint;
            } else if (note.played) {
                paint = notePaint;
                paint.setColor(playedColor);
            } else {
                paint = notePaint;
                paint.setColor(noteColor);
            }

            canvas.drawOval(x - noteWidth / 2, y - 6, x + noteWidth / 2, y + 6, paint);
            // The stem rises 30 pixels from the right edge of the head.
            canvas.drawLine(x + noteWidth / 2, y, x + noteWidth / 2, y - 30, paint);

            if (i == currentNoteIndex) {
                // Only the current note shows its name, 40 pixels above its head.
                canvas.drawText(note.name, x, y - 40, textPaint);
            }
        }

        // 光标位置与上面 startX + i * spacing 一致
        if (currentNoteIndex >= 0 && currentNoteIndex < notes.size()) {
            float cursorX = 40 - scrollOffset + currentNoteIndex * spacing;
            // Besides the vertical line, two short strokes meet 10 pixels above its top to form an
            // upward arrowhead; nothing is drawn when the cursor falls within 20 pixels of either
            // edge.
            if (cursorX > 20 && cursorX < width - 20) {
                float cursorY1 = staffTop - 15;
                float cursorY2 = staffTop + staffLineCount * lineSpacing + 15;
                canvas.drawLine(cursorX, cursorY1, cursorX, cursorY2, cursorPaint);
                canvas.drawLine(cursorX - 6, cursorY1, cursorX, cursorY1 - 10, cursorPaint);
                canvas.drawLine(cursorX + 6, cursorY1, cursorX, cursorY1 - 10, cursorPaint);
            }
        }
    }

    /**
     * Same seven notes as ScoreParser's "twinkle" tune, in a new list on each call.
     */
    public static List<Note> createTwinkleTwinkle() {
        List<Note> notes = new ArrayList<>();
        notes.add(new Note("C4", 4, 60));
        notes.add(new Note("C4", 4, 60));
        notes.add(new Note("G4", 2, 67));
        notes.add(new Note("G4", 2, 67));
        notes.add(new Note("A4", 1, 69));
        notes.add(new Note("A4", 1, 69));
        notes.add(new Note("G4", 2, 67));
        return notes;
    }
}
