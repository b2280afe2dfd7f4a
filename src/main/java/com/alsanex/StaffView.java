/*
 * Draws a five-line staff, a clef glyph and at most one note head with its name for a MIDI pitch.
 * The setters store a ClefTable.Clef (built from an id triple, a name or a legacy index) and the
 * pitch, then call invalidate so onDraw repaints. onDraw centers the staff from the view height
 * and picks a clef glyph by legacy index or by sign letter. It places the note with
 * ClefTable.staffPosOfMidi in half-spacing steps and adds ledger lines outside the staff. The
 * public static helpers expose the same position and clef lookups without a view instance.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 五线谱视图：画五线、画谱号，并按音高画音符。
 * 谱号的位置/音域数据委托给 {@link ClefTable}；不支持的谱号画 "?" 占位。
 */
public class StaffView extends View {

    /**
     * clefPaint is shared by every clef glyph; drawCClef changes its style and width and sets them
     * back before returning.
     */
    private Paint linePaint;
    private Paint notePaint;
    private Paint clefPaint;
    private Paint ledgerPaint;

    /**
     * Screen density factor; every size in dp below is multiplied by it, so 10f * density is 10
     * dp.
     */
    private float density;

    /** 当前音高（MIDI），-1 表示无音 */
    private int currentMidi = -1;
    /**
     * Only rebuilt for MIDI 0..127, so an out-of-range setNote leaves the previous name in place.
     */
    private String noteName = "";

    /** 当前谱号 */
    private ClefTable.Clef clef = ClefTable.ofLegacy(0);

    /** 五线间距（px） */
    private float lineSpacing;

    /**
     * Indexed by midi % 12, so index 0 is C and index 11 is B.
     */
    private static final String[] NOTE_NAMES = {
        "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };

    public StaffView(Context context) {
        super(context);
        init();
    }

    public StaffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // lineSpacing is the gap between adjacent staff lines; a note moves half of it per staff
        // position.
        density = getResources().getDisplayMetrics().density;
        lineSpacing = 10f * density;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#5D4037"));
        linePaint.setStrokeWidth(2f * density);

        notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        notePaint.setColor(0xFFFF6B6B);
        notePaint.setStyle(Paint.Style.FILL);

        clefPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clefPaint.setColor(Color.parseColor("#5D4037"));
        clefPaint.setStrokeWidth(2f * density);
        clefPaint.setStyle(Paint.Style.STROKE);

        ledgerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ledgerPaint.setColor(Color.parseColor("#5D4037"));
        ledgerPaint.setStrokeWidth(2f * density);

        // ClefTable 遇到未知谱号时的防御性日志写到 Logcat
        ClefTable.setReporter(new ClefTable.Reporter() {
            // setReporter is a static call, so it runs again for every view constructed; any
            // Throwable from logging is swallowed so a report never escapes into clef lookup or
            // drawing.
            @Override public void onUnknownClef(String where, String detail) {
                try { Log.w("StaffView", "【谱号】" + where + " :: " + detail); }
                catch (Throwable ignore) {}
            }
        });
    }

    // ── 公开 API ───────────────────────────────────────────────────

    public void setClef(int baseId, int key, int ottava) {
        // Each clef setter only swaps the stored clef and invalidates; the staff position is
        // recomputed from it on the next onDraw.
        this.clef = ClefTable.of(baseId, key, ottava);
        invalidate();
    }

    public void setClef(String name) {
        this.clef = ClefTable.parse(name);
        invalidate();
    }

    public void setClefIndex(int idx) {
        this.clef = ClefTable.ofLegacy(idx);
        invalidate();
    }

    public void setNote(int midi) {
        this.currentMidi = midi;
        // Example: midi 60 gives note 60 % 12 = 0 and octave 60 / 12 - 1 = 4, so the name is "C4";
        // midi 61 gives "C#4".
        if (midi >= 0 && midi <= 127) {
            int note = midi % 12;
            int octave = midi / 12 - 1;
            noteName = NOTE_NAMES[note] + octave;
        }
        invalidate();
    }

    /**
     * The clef is stored first so the invalidate inside setNote(int) repaints with the new clef.
     */
    public void setNote(int midi, int clefIdx) {
        this.clef = ClefTable.ofLegacy(clefIdx);
        setNote(midi);
    }

    public void setNote(int midi, String name) {
        this.clef = ClefTable.parse(name);
        setNote(midi);
    }

    public ClefTable.Clef getClef() {
        return clef;
    }

    // ── 绘制 ───────────────────────────────────────────────────────

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // 五线位置：保持视图垂直居中，staffPos=0 对应最上面一条线
        float staffLeft = 36f * density;
        // Four gaps span 4 * lineSpacing, so this top offset centers the staff; with h = 200 px
        // and lineSpacing = 30 px, staffTop = 40 and the bottom line is at 160.
        float staffTop = (h - 4 * lineSpacing) / 2f;

        // 绘制五线
        for (int i = 0; i < 5; i++) {
            float y = staffTop + i * lineSpacing;
            canvas.drawLine(staffLeft, y, w - 10f * density, y, linePaint);
        }

        // 绘制谱号
        drawClef(canvas, staffLeft - 4f * density, staffTop, clef);

        // -1 marks no note: the staff and clef are still drawn, but the note head, ledger lines
        // and name are not.
        if (currentMidi < 0) return;
        if (!clef.isKnown()) return;    // 未知谱号不画音符

        int note = currentMidi % 12;
        if (note < 0) return;
        // Only natural pitch classes get a head, because the view draws no accidentals.
        if (ClefTable.isSharpPitchClass(note)) return;   // 升号音级：跳过

        // staffPos counts half-spacings down from the top line: 0 is the top line, 8 the bottom
        // line, odd values are spaces.
        int staffPos = ClefTable.staffPosOfMidi(currentMidi, clef);
        float x = w * 0.55f;
        float y = staffTop + staffPos * lineSpacing / 2f;

        // 加线（上方，staffPos<0）
        if (staffPos < 0) {
            // Only even positions are lines. Example: staffPos -3 visits -2 and -3 and draws one
            // ledger line, at -2.
            for (int ledgerPos = -2; ledgerPos >= staffPos; ledgerPos--) {
                if (ledgerPos % 2 == 0) {
                    float ledgerY = staffTop + ledgerPos * lineSpacing / 2f;
                    canvas.drawLine(x - 10f * density, ledgerY,
                            x + 10f * density, ledgerY, ledgerPaint);
                }
            }
        }
        // 加线（下方，staffPos>8）
        if (staffPos > 8) {
            // Bottom line is 8, so ledgers start at 10; staffPos 9 sits in the space just below
            // the staff and gets none, while 12 gets lines at 10 and 12.
            for (int ledgerPos = 10; ledgerPos <= staffPos; ledgerPos++) {
                if (ledgerPos % 2 == 0) {
                    float ledgerY = staffTop + ledgerPos * lineSpacing / 2f;
                    canvas.drawLine(x - 10f * density, ledgerY,
                            x + 10f * density, ledgerY, ledgerPaint);
                }
            }
        }

        // Head is 14 dp wide by 10 dp tall, centered on the note position, at 55% of the view
        // width.
        RectF noteOval = new RectF(x - 7f * density, y - 5f * density,
                x + 7f * density, y + 5f * density);
        canvas.drawOval(noteOval, notePaint);

        // Stem rises 16 dp from the right edge of the head.
        canvas.drawLine(x + 7f * density, y,
                x + 7f * density, y - 16f * density, notePaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFF6B6B);
        textPaint.setTextSize(11f * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Name is centered under the note, with its baseline 4 dp above the bottom of the view.
        canvas.drawText(noteName, x, h - 4f * density, textPaint);
    }

    /** 画谱号（按当前表项；未知谱号画占位文字） */
    private void drawClef(Canvas canvas, float x, float staffTop, ClefTable.Clef clef) {
        // Style is reset to STROKE before each glyph in case the shared paint was left in FILL.
        clefPaint.setStyle(Paint.Style.STROKE);
        if (clef == null || !clef.isKnown()) { drawUnknownClefMark(canvas, x, staffTop); return; }
        // Known clefs with legacy index 0..3 use fixed glyph positions; any other index falls to
        // the generic renderer.
        switch (clef.legacyIndex) {
            case 0: {   // G 谱号
                float cx = x + 8f * density;
                float cy = legacyClefGlyphCenterY(0, staffTop, lineSpacing);
                // Concentric strokes at 8, 6.5, 5, 3.5 and 2 dp radius form the curl; the loop
                // stops once the radius would drop below 1 dp.
                for (float rr = 8f * density; rr >= 1f * density; rr -= 1.5f * density) {
                    canvas.drawCircle(cx, cy, rr, clefPaint);
                }
                canvas.drawLine(cx, cy - 8f * density, cx, cy + 3f * lineSpacing, clefPaint);
                return;
            }
            case 1: {   // F 谱号
                float cx = x + 6f * density;
                float cy = legacyClefGlyphCenterY(1, staffTop, lineSpacing);
                canvas.drawCircle(cx, cy, 4f * density, clefPaint);
                canvas.drawArc(new RectF(cx - 6f * density, cy - 6f * density, cx + 6f * density, cy + 6f * density),
                        0, 180, false, clefPaint);
                canvas.drawCircle(cx + 9f * density, cy - 4f * density, 2f * density, clefPaint);
                canvas.drawCircle(cx + 9f * density, cy + 4f * density, 2f * density, clefPaint);
                return;
            }
            case 2:   // C 谱号
                drawCClef(canvas, x + 3f * density, legacyClefGlyphCenterY(2, staffTop, lineSpacing));
                return;
            case 3:   // C 谱号
                drawCClef(canvas, x + 3f * density, legacyClefGlyphCenterY(3, staffTop, lineSpacing));
                return;
            // A known clef outside legacy indexes 0..3 is drawn from its line and sign letter.
            default:
                // 通用渲染：按 clef.line 与谱号字母画
                drawGeneralClef(canvas, x, staffTop, clef);
        }
    }

    /**
     * 通用渲染：按 Clef.line 与谱号字母画一个谱号。
     * - G → 同 legacy 0 的 G 谱号
     * - F → 同 legacy 1 的 F 谱号
     * - 其它 → 当 C 谱号画
     */
    private void drawGeneralClef(Canvas canvas, float x, float staffTop, ClefTable.Clef clef) {
        // The glyph center comes from clef.line, so the same shapes move to whichever line the
        // clef names.
        float cy = clefGlyphCenterY(clef.line, staffTop, lineSpacing);
        switch (clef.signChar()) {
            case 'G': {
                float cx = x + 8f * density;
                for (float rr = 8f * density; rr >= 1f * density; rr -= 1.5f * density) {
                    canvas.drawCircle(cx, cy, rr, clefPaint);
                }
                canvas.drawLine(cx, cy - 8f * density, cx, cy + 3f * lineSpacing, clefPaint);
                return;
            }
            case 'F': {
                float cx = x + 6f * density;
                canvas.drawCircle(cx, cy, 4f * density, clefPaint);
                canvas.drawArc(new RectF(cx - 6f * density, cy - 6f * density, cx + 6f * density, cy + 6f * density),
                        0, 180, false, clefPaint);
                canvas.drawCircle(cx + 9f * density, cy - 4f * density, 2f * density, clefPaint);
                canvas.drawCircle(cx + 9f * density, cy + 4f * density, 2f * density, clefPaint);
                return;
            }
            // Any sign letter other than G or F is drawn as a C clef.
            default : drawCClef(canvas, x + 3f * density, cy);
        }
    }

    private void drawUnknownClefMark(Canvas canvas, float x, float staffTop) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.parseColor("#B00020"));
        p.setTextSize(14f * density);
        p.setTextAlign(Paint.Align.LEFT);
        // The red "?" sits with its baseline on the fourth line from the top (3 spacings down).
        canvas.drawText("?", x, staffTop + 3 * lineSpacing, p);
    }

    private void drawCClef(Canvas canvas, float cx, float cy) {
        // Thicker stroke for the C clef only; the end of this method returns the paint to 2 dp and
        // STROKE for later glyphs.
        clefPaint.setStrokeWidth(2.5f * density);
        float r = 8f * density, h = 12f * density;
        canvas.drawLine(cx, cy - h, cx, cy + h, clefPaint);
        // Two left-opening half arcs (from 90 to 270 degrees) beside a 24 dp vertical bar build
        // the C shape around cy.
        canvas.drawArc(new RectF(cx - r, cy - h, cx + r, cy - h + 2 * r),
                90, 180, false, clefPaint);
        canvas.drawArc(new RectF(cx - r * 0.8f, cy - r * 0.4f, cx + r * 0.8f, cy + r * 0.6f),
                90, 180, false, clefPaint);
        // 收尾圆点
        clefPaint.setStyle(Paint.Style.FILL);
        // Paired dots 2 dp apart to the right of the arcs, filled rather than stroked.
        canvas.drawCircle(cx + r + 3f * density, cy - 1f * density, 1.5f * density, clefPaint);
        canvas.drawCircle(cx + r + 3f * density, cy + 1f * density, 1.5f * density, clefPaint);
        clefPaint.setStyle(Paint.Style.STROKE);
        clefPaint.setStrokeWidth(2f * density);
    }

    // ════════════════════════════════════════════════════════════════
    //  静态辅助（多数委托 ClefTable）
    // ════════════════════════════════════════════════════════════════

    public static int staffPosOfLegacy(int midi, int clefIndex) {
        // Wrapper that converts a legacy clef index to a Clef before delegating.
        return ClefTable.staffPosOfMidi(midi, ClefTable.ofLegacy(clefIndex));
    }

    public static int staffPosOfMidi(int midi, ClefTable.Clef clef) {
        return ClefTable.staffPosOfMidi(midi, clef);
    }

    public static boolean legacySkipsMidi(int midi) {
        // Java remainder keeps the sign, so a negative midi such as -1 gives -1 and is reported as
        // skipped, matching the early returns in onDraw.
        int note = midi % 12;
        return note < 0 || ClefTable.isSharpPitchClass(note);
    }

    public static float noteYOf(int midi, ClefTable.Clef clef, float staffTop, float lineSpacing) {
        int staffPos = ClefTable.staffPosOfMidi(midi, clef);
        // Integer.MIN_VALUE from ClefTable is treated as no position and mapped to NaN instead of
        // a y coordinate.
        if (staffPos == Integer.MIN_VALUE) return Float.NaN;
        return staffTop + staffPos * lineSpacing / 2f;
    }

    /**
     * Legacy-index and name overloads below delegate to ClefTable after converting their argument.
     */
    public static int legacyBase(int clefIndex) {
        return ClefTable.base(ClefTable.ofLegacy(clefIndex));
    }

    public static int clefBase(ClefTable.Clef c) {
        return ClefTable.base(c);
    }

    public static int clefBase(String name) {
        return ClefTable.baseOf(name);
    }

    public static String clefName(ClefTable.Clef c) {
        return ClefTable.name(c);
    }

    public static String clefName(String name) {
        return ClefTable.nameOf(name);
    }

    public static ClefTable.Clef clefOf(int baseId, int key, int ottava) {
        return ClefTable.of(baseId, key, ottava);
    }

    public static ClefTable.Clef clefOf(String name) {
        return ClefTable.parse(name);
    }

    // 旧谱号索引对应的谱号字形中心 y
    public static float legacyClefGlyphCenterY(int clefIndex, float staffTop, float lineSpacing) {
        switch (clefIndex) {
            case 0: return staffTop + lineSpacing * 2f;
            case 1: return staffTop + lineSpacing * 3.5f;
            case 2: return staffTop + lineSpacing * 2f;
            case 3: return clefGlyphCenterY(4, staffTop, lineSpacing);
            default: return Float.NaN;
        }
    }

    /**
     * Differs from legacyClefGlyphCenterY only for index 3, which it places 3 spacings below
     * staffTop instead of 1.
     */
    public static float legacyGlyphCenterYBeforeFix(int clefIndex, float staffTop, float lineSpacing) {
        if (clefIndex == 3) return staffTop + lineSpacing * 3f;
        return legacyClefGlyphCenterY(clefIndex, staffTop, lineSpacing);
    }

    /** 通用 clef → 字形中心 y：staffTop 向下 (5 - line) 个线间距 */
    public static float clefGlyphCenterY(int line, float staffTop, float lineSpacing) {
        return staffTop + (5 - line) * lineSpacing;
    }

    /**
     * Same lookup as clefOf but keyed by the legacy integer index.
     */
    public static ClefTable.Clef clefOfLegacyIndex(int idx) {
        return ClefTable.ofLegacy(idx);
    }
}
