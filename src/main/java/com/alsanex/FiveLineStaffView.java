/*
 * Draws one five-line staff by hand: staff lines, clef, key signature, optional time signature,
 * two end barlines, and a row of notes or rests from a JSON array, spaced evenly across the width.
 * Each note is spelled through BarConservation.spell. That single spelling gives the printed name,
 * the vertical position (via ClefTable) and the stem direction, so all three agree. Setters store
 * state and call invalidate, and onDraw reads all of it on each frame. The static helpers expose
 * the same position and stem math, plus a process-wide diagnostic log and counters for spelling
 * mismatches and undrawable notes.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alsanex.ui.StaffGlyphs;
import com.alsanex.v2.engine.BarConservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谱表视图，纯手绘。
 * 渲染职责：谱线 / 谱号 / 调号 / 拍号 / 音符（应用 BarConservation.spell 拼写）/ 小节线。
 * 拼写 / 线位判断委派给 BarConservation / ClefTable，字形由 StaffGlyphs 提供。
 */
public class FiveLineStaffView extends View {

    // ================= 常量 =================
    public static final int MIDI_MIN = 0, MIDI_MAX = 127;

    /**
     * Packed ARGB colours with full alpha. C_LINE is shared by the staff, clef, key signature and
     * meter. C_NOTE is used for heads, stems, flags, rests and per-note accidentals. C_TEXT is
     * used for labels and the unknown-clef placeholder.
     */
    private static final int C_LINE = 0xFF9A8A6A;
    private static final int C_TEXT = 0xFFB0B0C0;
    private static final int C_NOTE = 0xFFFFB74D;

    /**
     * Indices into the float[8] returned by lineHeadLayout. onDraw reads the accidental count as
     * head[0], so HEAD_ACC_COUNT must stay 0. HEAD_METER_SHOWN holds 1f or 0f and is tested
     * against 0.5f.
     */
    public static final int HEAD_ACC_COUNT   = 0;  // 调号数
    public static final int HEAD_ACC_SPACING = 1;  // 调号符号间距 px
    public static final int HEAD_ACC_START_X = 2;  // 调号起始 x
    public static final int HEAD_METER_SHOWN = 3;  // 0=不绘，1=绘
    public static final int HEAD_METER_CENTER_X = 4;
    public static final int HEAD_NOTE_START_X = 5;
    public static final int HEAD_METER_NUM_Y = 6;  // 分子 Y
    public static final int HEAD_METER_DEN_Y = 7;

    /**
     * Results of the stemDir* methods; STEM_NONE means no stem is drawn.
     */
    public static final int STEM_UP = 1;
    public static final int STEM_DOWN = -1;
    public static final int STEM_NONE = 0;
    public static final int STEM_MIDDLE_STEPS = 4;
    public static final float STEM_POS_TO_STEPS = 2.0f;
    /**
     * Duration in beats at or above which stemDirOfNote returns STEM_NONE, matching the dur >= 4.0
     * whole-note test in onDraw.
     */
    public static final double STEM_WHOLE_BEATS = 4.0;

    // 调号各符号的线位（自底线起，每级半个线距）
    private static final int[] STEP_SHARP_TREBLE  = {8, 5, 9, 6, 3, 7, 4};
    /**
     * Each table lists, in signature order, the half-space step of every accidental counted from
     * the bottom line (0 = bottom line, 8 = top line). Unlike note positions, no +2 offset applies
     * here. Example: step 8 draws at staffBot - 8·lineGap/2 = staffTop. keyAccSteps copies the
     * first keyAccCount entries, so every table needs seven values.
     */
    private static final int[] STEP_FLAT_TREBLE   = {4, 7, 3, 6, 2, 5, 1};
    private static final int[] STEP_SHARP_BASS    = {6, 3, 7, 4, 1, 5, 2};
    private static final int[] STEP_FLAT_BASS     = {2, 5, 1, 4, 0, 3, -1};
    private static final int[] STEP_SHARP_ALTO    = {7, 4, 8, 5, 2, 6, 3};
    private static final int[] STEP_FLAT_ALTO     = {3, 6, 2, 5, 1, 4, 0};
    private static final int[] STEP_SHARP_TENOR   = {2, 6, 3, 7, 4, 8, 5};
    private static final int[] STEP_FLAT_TENOR    = {5, 8, 4, 7, 3, 6, 2};

    // ================= 拼写护栏（由 BarConservation 真源派生 + 诊断日志） =================
    // 具体音名拼写由 BarConservation 决定；本类只负责线位（ClefTable）、符杠与字形（StaffGlyphs）。
    private static final List<String> SPELL_LOG = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Both counters are static, so every view in the process shares them. They keep counting after
     * SPELL_LOG reaches its cap. onDraw reports again on every redraw, so the counts grow per draw
     * pass rather than per distinct note.
     */
    private static final AtomicInteger SPELL_MISMATCH = new AtomicInteger(); // 载荷音名 ≠ 权威重拼
    private static final AtomicInteger SPELL_ISSUE    = new AtomicInteger(); // 谱号缺失 / 音高域外 etc.
    /**
     * logSpelling stops storing lines at 64, but the counters still increase.
     */
    private static final int SPELL_LOG_MAX = 64;

    /**
     * Each element should be an object with d (beats, default 1.0), r (rest flag), midi or m
     * (default 60), alter or a (default 0), and an optional label under l or noteName.
     */
    private JSONArray notes = new JSONArray();
    /**
     * Kept at least 1 by both setters, so the meter numerator is positive and lineHeadLayout's
     * beatsPerMeasure > 0 test passes.
     */
    private int beatsPerMeasure = 4;
    private int startMeasure = 1;
    /**
     * Positive values count sharps and negative values count flats. This one value drives the key
     * signature, every note's spelling and the stem direction.
     */
    private int keyFifths = 0;
    private String keyName = "";
    private int beatUnit = 4;
    private boolean showMeter = false;
    /**
     * Legacy index 0 is the treble clef, per setClefIndex.
     */
    private ClefTable.Clef clef = ClefTable.ofLegacy(0);

    public FiveLineStaffView(Context c) { super(c); }
    public FiveLineStaffView(Context c, AttributeSet as) { super(c, as); }

    // ================= Setters =================
    public void setNotes(JSONArray a) { notes = a == null ? new JSONArray() : a; invalidate(); }
    public void setStartMeasure(int m) { startMeasure = m; invalidate(); }
    /**
     * Zero or negative input is raised to 1.
     */
    public void setBeatsPerMeasure(int b) { beatsPerMeasure = Math.max(1, b); invalidate(); }
    /**
     * A non-positive beat unit falls back to 4. Every setter ends with invalidate so the next
     * frame redraws from the new state.
     */
    public void setTimeSignature(int bpm, int u) {
        beatsPerMeasure = Math.max(1, bpm); beatUnit = u <= 0 ? 4 : u; invalidate();
    }
    /**
     * This is only a request; lineHeadLayout also requires beatsPerMeasure > 0 before it reserves
     * room for the meter.
     */
    public void setShowTimeSignature(boolean v) { showMeter = v; invalidate(); }
    public boolean isShowTimeSignature() { return showMeter; }
    /**
     * A null name is stored as "". The logged count comes from keyAccCount, the same count later
     * used to size the key signature.
     */
    public void setKeySignature(int fifths, String name) {
        keyFifths = fifths; keyName = name == null ? "" : name;
        android.util.Log.d("StaffView", "【D3】调号 = " + keyFifths + " (" + keyName + ") ⇒ 画 "
                + keyAccCount(keyFifths) + " 个" + (keyFifths > 0 ? "升号" : keyFifths < 0 ? "降号" : "（C 大调，不画）"));
        invalidate();
    }
    /** 设置谱号（经 ClefTable.of 构造）。 */
    public void setClef(int sign, int line, int octaveChange) { clef = ClefTable.of(sign, line, octaveChange); invalidate(); }
    /** 设置谱号（解析谱号规范字面量，经 ClefTable.parse）。 */
    public void setClef(String raw) { clef = ClefTable.parse(raw); invalidate(); }
    /** 按旧 clefIndex 设置（0=高/1=低/2=中/3=次中）。 */
    public void setClefIndex(int i) { clef = ClefTable.ofLegacy(i); invalidate(); }
    public ClefTable.Clef getClef() { return clef; }
    public String getClefName() { return ClefTable.name(clef); }
    public int getKeyFifths() { return keyFifths; }
    public String getKeyName() { return keyName; }

    // ================= Drawing =================
    @Override public void onDraw(Canvas cv) {
        // An empty note array returns before anything is drawn, staff lines included.
        if (notes.length() == 0) return;

        // All sizes are dp scaled by density. With a 7dp line gap the staff is 28dp tall and
        // starts 12dp from the top.
        final float d = getResources().getDisplayMetrics().density;
        final int w = getWidth(), h = getHeight();
        final float padL = 14 * d, padR = 14 * d, padT = 12 * d;
        final float lineGap = 7 * d;
        final float staffLeft = padL, staffRight = w - padR;
        final float staffTop = padT;
        final float staffBot = staffTop + 4 * lineGap;

        final JSONArray arr = notes;
        final int total = arr.length();
        if (total == 0) return;

        // midX (11dp) is the note-head width and also the label text size. midY (22dp) is the base
        // stem length.
        final float midX = d * 11;
        final float midY = d * 22;

        // Paints are rebuilt every frame. pNoteStroke outlines hollow heads and also draws the
        // flags.
        Paint pLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        pLine.setColor(C_LINE); pLine.setStrokeWidth(1.2f);
        Paint pNote = new Paint(Paint.ANTI_ALIAS_FLAG);
        pNote.setColor(C_NOTE); pNote.setStyle(Paint.Style.FILL);
        Paint pNoteStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        pNoteStroke.setColor(C_NOTE); pNoteStroke.setStyle(Paint.Style.STROKE);
        pNoteStroke.setStrokeWidth(2.5f); pNoteStroke.setStrokeCap(Paint.Cap.ROUND);
        Paint pStem = new Paint(Paint.ANTI_ALIAS_FLAG);
        pStem.setColor(C_NOTE); pStem.setStrokeWidth(2.5f); pStem.setStrokeCap(Paint.Cap.ROUND);

        // Line i sits at staffTop + i·lineGap, so i = 4 lands exactly on staffBot.
        for (int i = 0; i < 5; i++) {
            float y = staffTop + i * lineGap;
            cv.drawLine(staffLeft, y, staffRight, y, pLine);
        }

        // ── 谱号 ──
        Paint pClef = new Paint(Paint.ANTI_ALIAS_FLAG);
        pClef.setColor(C_LINE);
        // The clef is placed 12dp inside the left edge; drawClefGlyph decides its vertical origin.
        drawClefGlyph(cv, staffLeft + 12 * d, staffTop, lineGap, pClef);

        // ===== 小节初：调号 + 拍号 =====
        float[] head = lineHeadLayout(keyFifths, beatsPerMeasure, beatUnit, showMeter,
                staffLeft, d, lineGap, staffTop);
        // The accidental count is 0 for a key with no sharps or flats, and that skips the whole
        // block.
        int accN = (int) head[0];
        if (accN > 0) {
            Paint pAcc = new Paint(Paint.ANTI_ALIAS_FLAG);
            pAcc.setColor(C_LINE); pAcc.setStyle(Paint.Style.FILL);
            // For a clef with no step table this returns an empty array, so the loop draws nothing
            // even when accN > 0.
            int[] accSteps = keyAccSteps(keyFifths, clef);
            // One glyph path is shared by all symbols: a sharp for positive fifths, a flat for
            // negative.
            android.graphics.Path accGlyph = StaffGlyphs.accidentalPath(keyFifths > 0 ? 1 : -1, lineGap);
            float accX = head[HEAD_ACC_START_X];
            for (int i = 0; i < accSteps.length; i++) {
                // 调号线位（升号/降号各用各的 STEP 数组）
                float accY = staffBot - accSteps[i] * (lineGap / 2f);
                // Each symbol is drawn by translating the canvas to the step's y and then
                // restoring, so offsets never accumulate across iterations.
                int sv = cv.save();
                cv.translate(accX, accY);
                cv.drawPath(accGlyph, pAcc);
                cv.restoreToCount(sv);
                accX += head[HEAD_ACC_SPACING];
            }
        }

        // Compared with 0.5f because the flag comes back as a float.
        if (head[HEAD_METER_SHOWN] > 0.5f) {
            Paint pMeter = new Paint(Paint.ANTI_ALIAS_FLAG);
            float meterSize = lineGap * 2.4f;
            pMeter.setColor(C_LINE); pMeter.setTextAlign(Paint.Align.CENTER);
            pMeter.setTextSize(meterSize); pMeter.setTypeface(Typeface.DEFAULT_BOLD);
            // Moving the baseline down by 0.36 of the text size roughly centres each digit on its
            // target y. Those targets are the second line from the top and the line above the
            // bottom.
            float meterOff = meterSize * 0.36f;
            cv.drawText(String.valueOf(beatsPerMeasure), head[HEAD_METER_CENTER_X],
                    head[HEAD_METER_NUM_Y] + meterOff, pMeter);
            cv.drawText(String.valueOf(beatUnit), head[HEAD_METER_CENTER_X],
                    head[HEAD_METER_DEN_Y] + meterOff, pMeter);
        }

        // 音符区起始 x（由头部聚合提供）
        float noteAreaLeft = head[HEAD_NOTE_START_X];

        // 6dp is how far barlines reach beyond the staff. It is reused as the flag sweep and as
        // the label clearance from the view bottom.
        final float barExt = d * 6;

        // 小节线两端
        Paint pBar = new Paint(pStem); pBar.setStrokeWidth(1.5f);
        // Both barlines sit 2dp inside the staff ends.
        cv.drawLine(staffLeft + 2 * d, staffTop - barExt, staffLeft + 2 * d, staffBot + barExt, pBar);
        cv.drawLine(staffRight - 2 * d, staffTop - barExt, staffRight - 2 * d, staffBot + barExt, pBar);

        // x_k = noteAreaLeft + (k + 0.5) · stepX
        final float avail = (w - noteAreaLeft - padL);
        // total is at least 1 here because of the early returns, so the division is safe.
        final float stepX = avail / total;
        // This simplifies to noteAreaLeft + stepX/2, which puts each note at the centre of its
        // slot. Example: avail 300, total 3 gives stepX 100 and x offsets of 50, 150 and 250.
        final float first = (avail - stepX * (total - 1)) / 2f + noteAreaLeft;

        for (int k = 0; k < total; k++) {
            // Per-note try: getJSONObject throws on a non-object entry. The catch logs the index
            // and the loop moves on to the next note.
            try {
                JSONObject o = arr.getJSONObject(k);
                double dur = o.optDouble("d", 1.0);
                boolean isRest = o.optBoolean("r", false);
                // Reads "midi" first; when that key is absent it reads "m", and when both are
                // absent it uses 60.
                int midi = o.optInt("midi", o.optInt("m", 60));
                float x = first + k * stepX;

                // ── 休止符：≥1 拍 / <1 拍 两种画法 ──
                if (isRest) {
                    Paint pRest = new Paint(pStem); pRest.setStrokeWidth(2.5f);
                    // Rests of any length are centred on the middle line, at the half-way point
                    // between staffTop and staffBot.
                    float y = (staffTop + staffBot) / 2f;
                    // One beat or more draws a zigzag; shorter rests draw a dot with a curved
                    // stroke.
                    if (dur >= 1.0) {
                        // ≥1 拍：折线
                        Path rest = new Path();
                        rest.moveTo(x - 5*d, y - 5*d);
                        rest.lineTo(x + 5*d, y - 1*d);
                        rest.lineTo(x - 4*d, y + 1*d);
                        rest.lineTo(x + 4*d, y + 5*d);
                        cv.drawPath(rest, pRest);
                    } else {
                        // <1 拍：圆点 + 弧线
                        float rx = x - 2*d, ry = y + 3*d;
                        cv.drawCircle(rx, ry, 2*d, pNote);
                        Path rest = new Path();
                        rest.moveTo(rx, y + 2*d);
                        rest.cubicTo(x + 4*d, y - 1*d, x + 5*d, y - 4*d, x, y - 6*d);
                        cv.drawPath(rest, pRest);
                    }
                    // Rests skip heads, stems, dots and labels.
                    continue;
                }

                // ── 音符 ──
                boolean isWhole = dur >= 4.0;
                boolean isHalf = dur >= 2.0 && dur < 4.0;
                boolean isEighth = dur < 1.0 && dur >= 0.38;
                boolean isSixteenth = dur < 0.38;

                int alter = o.optInt("alter", o.optInt("a", 0));
                // ★ 拼写声源：BarConservation.spell 单一真源（midi × 调号 × 临时记号）
                BarConservation.Spelling spell = spellOf(midi, keyFifths, alter);
                // Returns NaN when the spelling is invalid or the clef is unknown.
                float pos = posOfSpelling(spell, clef);
                // 谱号未知或音高域外 ⇒ 本音不画（不猜线位）
                if (Float.isNaN(pos)) { reportSpellingIssue("谱号未知或音高域外 ⇒ 本音不画（不猜线位）",
                        midi, keyFifths, alter); continue; }
                // Each unit of pos is half a line gap. pos 2 maps to staffBot, pos 6 to the middle
                // line, and pos 10 to staffTop.
                float noteY = staffBot - (pos - 2f) * (lineGap / 2f);
                // 加线：五线之下 / 五线之上
                Paint pLedger = new Paint(pLine); pLedger.setStrokeWidth(1.6f);
                // Ledger lines reach 1.6 head widths on each side of the note centre.
                float lw = midX * 1.6f;
                // Below the staff, lp steps down by 2 while lp >= pos. Example: pos 0 draws one
                // ledger at staffBot + lineGap, and pos -2 draws two. pos 1 (the space under the
                // bottom line) draws none.
                float lp = 0;
                while (lp >= pos) { lp -= 2f; float ly = staffBot - lp * (lineGap/2f); cv.drawLine(x - lw, ly, x + lw, ly, pLedger); }
                // Above the staff, ledgers start at pos 12 (one gap over staffTop) and step by 2
                // up to pos. pos 11 draws none, and pos 14 draws two.
                for (float up = 12; up <= pos; up += 2f) { float ly = staffBot - (up-2f) * (lineGap/2f); cv.drawLine(x - lw, ly, x + lw, ly, pLedger); }
                // An accidental is drawn only when the spelling says a glyph is needed. Its size
                // is set by lineGap and its offset by half a head width.
                if (spell.hasGlyph()) {
                    // 临时记号（字形由 StaffGlyphs 绘制，尺寸按 lineGap）
                    Paint pAcc = new Paint(Paint.ANTI_ALIAS_FLAG); pAcc.setColor(C_NOTE);
                    StaffGlyphs.drawAccidental(cv, x, noteY, midX / 2f, spell.alter, lineGap, pAcc);
                }
                // 符头：全（空心大椭圆）/ 半（空心）/ 其余（实心）
                RectF hr = new RectF(x - midX / 2f, noteY - lineGap / 2f, x + midX / 2f, noteY + lineGap / 2f);
                // The head is tilted 15° about its own centre. restore undoes the rotation before
                // the stem is drawn, so the stem stays vertical.
                cv.save(); cv.rotate(-15, x, noteY);
                if (isWhole) hr = new RectF(x - midX * 0.9f, noteY - lineGap * 0.7f, x + midX * 0.9f, noteY + lineGap * 0.7f);
                if (isWhole || isHalf) cv.drawOval(hr, pNoteStroke); else cv.drawOval(hr, pNote);
                cv.restore();

                // ★ 符杠：
                //   ≥全            无符杠
                //   半 / 四分      长 22dp
                //   八分           加尾巴，长度+4dp
                //   十六分         加双尾巴，长度+4dp
                int stemDir = stemDirOfNote(midi, alter, isRest, dur, keyFifths, clef);
                if (stemDir != STEM_NONE) {
                    boolean down = stemDir == STEM_DOWN;
                    // The stem goes on the right side of the head when up and on the left when
                    // down.
                    float stemX = down ? x - midX * 0.35f : x + midX * 0.35f;
                    // Eighths and sixteenths get a 4dp longer stem to make room for their flags.
                    float sl = midY + ((isEighth || isSixteenth) ? 4f * d : 0f); // 八分+长4dp
                    float tipY = down ? noteY + sl : noteY - sl;
                    cv.drawLine(stemX, noteY, stemX, tipY, pStem);
                    // Each flag curves from the stem tip back toward the head. A sixteenth adds a
                    // second flag starting 5dp nearer the head.
                    if (isEighth || isSixteenth) {
                        Path flag = new Path();
                        flag.moveTo(stemX, tipY);
                        if (down) {
                            flag.cubicTo(stemX - lineGap, tipY + d, stemX - 10 * d, tipY - lineGap, stemX - barExt, tipY - 13 * d);
                            cv.drawPath(flag, pNoteStroke);
                            if (isSixteenth) { Path flag2 = new Path(); flag2.moveTo(stemX, tipY - 5 * d); flag2.cubicTo(stemX - lineGap, tipY - 4 * d, stemX - 10 * d, tipY - staffTop, stemX - barExt, tipY - 18 * d); cv.drawPath(flag2, pNoteStroke); }
                        } else {
                            flag.cubicTo(stemX + lineGap, tipY - d, stemX + 10 * d, tipY + lineGap, stemX + barExt, tipY + 13 * d);
                            cv.drawPath(flag, pNoteStroke);
                            if (isSixteenth) { Path flag2 = new Path(); flag2.moveTo(stemX, tipY + 5 * d); flag2.cubicTo(stemX + lineGap, tipY + 4 * d, stemX + 10 * d, tipY + staffTop, stemX + barExt, tipY + 18 * d); cv.drawPath(flag2, pNoteStroke); }
                        }
                    }
                }

                // 附点
                if (Math.abs(dur - 1.5) < 0.01 || Math.abs(dur - 0.75) < 0.01 || Math.abs(dur - 3.0) < 0.01) {
                    cv.drawCircle(x + midX * 1.7f, noteY, 2.2f * d, pNote);
                }

                // 底部：区分旧键 / 拼写异常；以权威重拼音名为准。
                Paint pTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pTxt.setColor(C_TEXT); pTxt.setTextSize(midX); pTxt.setTextAlign(Paint.Align.CENTER);
                // The payload label is read from l first and from noteName when l is empty.
                String oldLabel = o.optString("l", "");
                if (oldLabel.isEmpty()) oldLabel = o.optString("noteName", "");
                // Returns the spelled name and records any mismatch in the static log; the Log.w
                // below writes it to logcat as well.
                String noteName = spellingLabelOf(midi, keyFifths, alter, oldLabel);
                if (!oldLabel.isEmpty() && !oldLabel.equals(noteName)) {
                    Log.w("StaffView", "【拼写·权威优先】载荷音名=" + oldLabel + " ≠ 权威重拼=" + noteName
                            + "（midi=" + midi + ", fifths=" + keyFifths + ", alter=" + alter + "）⇒ 按权威显示");
                }
                // An invalid spelling already skipped this note above, so this fallback only runs
                // when the spelled name is empty. Example: midi 61 gives "C#4".
                if (noteName.isEmpty()) {
                    String[] ms = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
                    noteName = ms[midi % 12] + (midi / 12 - 1);
                }
                // The label normally sits 20dp under the staff. A low note pushes it to 10dp below
                // the head's lower edge plus 2dp. Example: pos 0 has noteY = staffBot + 7dp, which
                // gives labelY = staffBot + 22.5dp.
                float labelY = staffBot + 20 * d;
                // 留白时基于 noteY 下移而非固定移动，防 clamp 造成与音符碰撞
                float minLabel = noteY + lineGap * 0.5f + 2 * d;
                if (minLabel > staffBot) labelY = minLabel + 10 * d;
                float bottomLimit = h - 2 * d;
                // The label is clamped so that it plus barExt stays above h - 2dp.
                if (labelY + barExt > bottomLimit) labelY = bottomLimit - barExt;
                cv.drawText(noteName, x, labelY, pTxt);
            } catch (Exception e) {
                android.util.Log.e("StaffView", "note render err idx=" + k + " " + e.getMessage());
            }
        }
    }

    // ================= 静态 helper（ClefTable / StaffGlyphs / BarConservation） =================

    // ── 线位表 ──
    /** 谱号底线所在的音名字位（=ClefTable.bottomLetter）。 */
    public static int bottomLineLetter(ClefTable.Clef c) { return ClefTable.bottomLetter(c); }
    /** 旧 int 入口（兼容别名）：按 clefIndex 取谱号后调用。 */
    public static int bottomLineLetter(int clefIndex) { return bottomLineLetter(ClefTable.ofLegacy(clefIndex)); }

    /**
     * Counts undrawable notes from every view since the last clearSpellingLog.
     */
    public static int spellingIssueCount() { return SPELL_ISSUE.get(); }

    // ── 符号字形 ──
    /** 谱号符字形：0=G 1=F 2=中性(C) -1=未知（供 StaffGlyphs.clefPath）。 */
    public static int clefGlyphKind(ClefTable.Clef c) {
        // Any known clef sign other than G or F maps to kind 2.
        if (c == null || !c.isKnown()) return -1;
        char s = c.signChar();
        return s == 'G' ? 0 : s == 'F' ? 1 : 2;
    }

    /** 谱号字形的 y 原点（自顶线起，以线距计）；未知谱号 → NaN。 */
    public static float clefGlyphOriginFactor(ClefTable.Clef c) {
        // The origin is (lineFromTop - 1) line gaps below staffTop. Example: a value of 4 gives
        // staffTop + 3·lineGap.
        return (c == null || !c.isKnown()) ? Float.NaN : c.lineFromTop() - 1;
    }

    /**
     * 绘制谱号：字形由 StaffGlyphs.clefPath 提供，y 原点由 clefGlyphOriginFactor 决定；
     * 未知谱号画 "?" 占位。
     */
    private void drawClefGlyph(Canvas cv, float x, float staffTop, float lineGap, Paint p) {
        // Reads the view's clef field, not a parameter.
        float f = clefGlyphOriginFactor(clef);
        if (Float.isNaN(f)) { // 未知谱号→"?"占位
            Paint pA = new Paint(Paint.ANTI_ALIAS_FLAG);
            pA.setColor(C_TEXT);
            pA.setTextSize(lineGap * 2.4f);
            pA.setTextAlign(Paint.Align.LEFT);
            // The placeholder's baseline sits three gaps below the top line.
            cv.drawText("?", x, staffTop + 3 * lineGap, pA);
            return;
        }
        Path p0 = StaffGlyphs.clefPath(clefGlyphKind(clef), lineGap);
        int saved = cv.save();
        cv.translate(x, staffTop + f * lineGap);
        // Sets the caller's paint to FILL; the change stays on that Paint object.
        p.setStyle(Paint.Style.FILL);
        cv.drawPath(p0, p);
        cv.restoreToCount(saved);
    }

    // ── 音名/字位 ──
    public static boolean isValidMidi(int midi) { return midi >= MIDI_MIN && midi <= MIDI_MAX; }

    // ── 调号字位序 ──
    /** 调号中带升降的字位数。 */
    public static int keyAccCount(int fifths) {
        // Counts the letters whose alteration in this key is non-zero.
        int[] alters = BarConservation.keyAlterByLetter(fifths);
        int n = 0;
        for (int a : alters) if (a != 0) n++;
        return n;
    }

    /**
     * Returns the altered letters in the order they enter the signature. For each k it compares
     * the key with k accidentals against the key with k-1, and records the one letter that became
     * altered.
     */
    public static int[] keyAccLetters(int fifths) {
        int count = keyAccCount(fifths);
        int[] out = new int[count];
        if (count == 0) return out;
        // The sign of fifths picks the sharp or flat series of keys to walk through.
        int neg = fifths > 0 ? 1 : -1;
        int[] prev = new int[7];
        for (int k = 1; k <= count; k++) {
            int[] fa = BarConservation.keyAlterByLetter(k * neg);
            for (int l = 0; l < 7; l++) {
                // break keeps only the first newly altered letter for each k.
                if (fa[l] != 0 && prev[l] == 0) { out[k - 1] = l; break; }
            }
            prev = fa;
        }
        return out;
    }

    // ── 谱位线位 ──
    public static int[] keyAccSteps(int fifths, int clefIndex) {
        // Legacy overload: maps the index through ClefTable.ofLegacy.
        return keyAccSteps(fifths, ClefTable.ofLegacy(clefIndex));
    }

    /** 强类型版：按谱号与升/降选 STEP 表，取前 keyAccCount 项；线位以底线为 0。 */
    public static int[] keyAccSteps(int fifths, ClefTable.Clef clef) {
        // Callers rely on count being at most 7, the length of every step table, or arraycopy
        // would throw.
        int count = keyAccCount(fifths);
        if (count <= 0) return new int[0];
        boolean up = fifths > 0;
        int[] steps;
        // Only clefs with a legacy index 0 to 3 have tables.
        switch (ClefTable.legacyIndexOf(clef)) {
            case 0: steps = up ? STEP_SHARP_TREBLE : STEP_FLAT_TREBLE; break;
            case 1: steps = up ? STEP_SHARP_BASS  : STEP_FLAT_BASS;  break;
            case 2: steps = up ? STEP_SHARP_ALTO  : STEP_FLAT_ALTO;  break;
            case 3: steps = up ? STEP_SHARP_TENOR : STEP_FLAT_TENOR; break;
            default:
                // Any other clef is reported and gets no key signature, rather than falling back
                // to the treble table.
                ClefTable.report("调号线位表缺该谱号 ⇒ 本小节不画调号（不回落高音谱）",
                        ClefTable.specOf(clef));
                return new int[0];
        }
        int[] out = new int[count];
        // Copies the prefix, so callers never hold the static tables themselves.
        System.arraycopy(steps, 0, out, 0, count);
        return out;
    }

    /** 谱位 → 字位（0-6），非法 → -1（=ClefTable.bottomLetter + step）。 */
    public static int letterOfStep(int step, int clefIndex) {
        return letterOfStep(step, ClefTable.ofLegacy(clefIndex));
    }

    public static int letterOfStep(int step, ClefTable.Clef clef) {
        int bottom = ClefTable.bottomLetter(clef);
        // Returns -1 when the clef has no known bottom-line letter.
        if (bottom == -1) return -1;
        // Java's % keeps the sign of a negative operand, so the result is wrapped. Example: bottom
        // 2, step -3 gives -1, which becomes 6.
        int m = (bottom + step) % 7;
        return m < 0 ? m + 7 : m;
    }

    /**
     * 小节/乐句初头部聚合：调号符号 + 拍号 + 起始 x。
     * 调号间距 = 1.38·lineGap。
     * @return float[8] = {accCount, accSpacingPx, accStartX, showMeter(0/1), meterCenterX, noteAreaLeft,
     *   meterNumY, meterDenY}
     */
    public static float[] lineHeadLayout(int fifths, int beatsPerMeasure, int beatUnit,
                                         boolean showMeter, float staffLeft, float d,
                                         float lineGap, float staffTop) {
        // With neither key signature nor meter, notes begin 30dp after the staff start.
        float noteAreaLeft = staffLeft + 30 * d;
        int accN = keyAccCount(fifths);
        boolean meter = showMeter && beatsPerMeasure > 0;
        if (accN == 0 && !meter) {
            // 无调号无拍号：音符区从 staffLeft + 30dp 起
            return new float[]{0f, 0f, 0f, 0f, 0f, noteAreaLeft,
                    staffTop + lineGap, staffTop + 3f * lineGap};
        }
        // Example with d 2, lineGap 14, staffLeft 28, three sharps and a shown 4: spacing is 19.32
        // and accidentals start at 92. cx becomes 153.96. The meter width is 26.6, so its centre
        // is 167.26, and notes begin at 188.56.
        float accSpacing = lineGap * 1.38f;
        float accStartX = staffLeft + 32 * d;
        float cx = accStartX;
        if (accN > 0) cx = accStartX + accN * accSpacing + 2f * d; // 调号后留 2dp
        float meterCenterX = 0f;
        if (meter) {
            int digits = String.valueOf(beatsPerMeasure).length();
            // The meter width grows with the digit count of the numerator only: 0.8 gap plus 1.1
            // gap per digit.
            float meterW = lineGap * 0.8f + digits * 1.1f * lineGap;
            meterCenterX = cx + meterW / 2f;
            cx += meterW + 4f * d;
        }
        return new float[]{accN, accSpacing, accStartX, meter ? 1f : 0f, meterCenterX, cx,
                staffTop + lineGap, staffTop + 3f * lineGap};
    }

    // ── 拼写护栏（真源 BarConservation.spell + 诊断日志） ──

    /** 清空拼写诊断日志与计数。 */
    public static void clearSpellingLog() {
        // The clear runs under the list's own lock so it cannot interleave with logSpelling.
        synchronized (SPELL_LOG) { SPELL_LOG.clear(); }
        SPELL_MISMATCH.set(0);
        SPELL_ISSUE.set(0);
    }

    /** 拼写权威真源（=BarConservation.spell）。 */
    public static BarConservation.Spelling spellOf(int midi, int keyFifths, int alter) {
        return BarConservation.spell(midi, keyFifths, alter);
    }

    /**
     * 该音"应有的"音名：按 midi/调号/临音 走 BarConservation.spell。
     * 载荷音名 ≠ 权威重拼 ⇒ 诊断记录 + 返回权威重拼音名；拼写无效 ⇒ 返回载荷音名。
     */
    public static String spellingLabelOf(int midi, int keyFifths, int alter, String payload) {
        // With an invalid spelling the payload is returned unchanged, and null becomes "".
        BarConservation.Spelling sp = spellOf(midi, keyFifths, alter);
        if (!sp.valid) return payload == null ? "" : payload;
        // A mismatch is recorded only when the payload is non-empty and differs from the spelled
        // name.
        if (payload != null && !payload.isEmpty() && !payload.equals(sp.name)) {
            reportSpellingMismatch(payload, sp.name, midi, keyFifths, alter);
        }
        return sp.name;
    }

    /** 拼写事故条数（载荷音名 ≠ 权威重拼）。 */
    public static int spellingMismatchCount() { return SPELL_MISMATCH.get(); }

    /** 诊断页原样取用（持锁读快照）。 */
    public static List<String> spellingLog() {
        // The copy is made under the lock, so callers get a stable snapshot that later logging
        // will not change.
        synchronized (SPELL_LOG) { return new ArrayList<>(SPELL_LOG); }
    }

    /** 一条拼写诊断。 */
    public static void reportSpellingIssue(String reason, int midi, int keyFifths, int alter) {
        logSpelling(reason + " :: midi=" + midi + ", fifths=" + keyFifths + ", alter=" + alter);
        SPELL_ISSUE.incrementAndGet();
    }

    public static void reportSpellingMismatch(String payloadName, String spellName, int midi,
                                              int keyFifths, int alter) {
        logSpelling("载荷 noteName=" + payloadName + " ≠ 权威 " + spellName + " :: midi=" + midi
                + ", fifths=" + keyFifths + ", alter=" + alter);
        SPELL_MISMATCH.incrementAndGet();
    }

    /** 追加一条诊断，超过 SPELL_LOG_MAX 条后不再记录。 */
    private static void logSpelling(String line) {
        // Size check and add share one lock so concurrent writers cannot push the list past
        // SPELL_LOG_MAX.
        synchronized (SPELL_LOG) {
            if (SPELL_LOG.size() < SPELL_LOG_MAX) SPELL_LOG.add(line);
        }
    }

    // ── 谱位 & 符杠方向 ──
    /** 默认 C 大调、无临时记号、高音谱号。 */
    public static float posOfMidiInKey(int midi) {
        return posOfMidiInKey(midi, 0, 0, ClefTable.ofLegacy(0));
    }

    public static float posOfMidiInKey(int midi, int keyFifths, int alter, ClefTable.Clef clef) {
        return posOfSpelling(spellOf(midi, keyFifths, alter), clef);
    }

    /** 谱位 = stepIndex − base(clef) + 2；无效拼写或未知谱号 → NaN。 */
    public static float posOfSpelling(BarConservation.Spelling sp, ClefTable.Clef clef) {
        if (sp == null || !sp.valid || !ClefTable.isKnown(clef)) return Float.NaN;
        // pos 2 is the bottom line, where stepIndex equals the clef base; each unit of stepIndex
        // is one half-gap.
        return sp.stepIndex - ClefTable.base(clef) + 2;
    }

    /** 自底线起的步数 → 谱位（steps + 2）。 */
    public static float posOfSteps(float steps) { return steps + 2f; }

    /** 谱位 → 自底线起的步数（pos − 2）。 */
    public static float stepsOfPos(float pos) { return pos - 2f; }

    // ── 符杠方向 ──

    /** 和弦组的符杠方向：离中线最远的音决定；上下两端同样远 → 向下；null 或全 NaN → 向下。 */
    public static int stemDirForGroup(float[] steps) {
        // Steps are measured from the bottom line, so 4 is the middle line.
        if (steps == null) return STEM_DOWN;
        float best = -1f;
        for (int i = 0; i < steps.length; i++) {
            float dd = steps[i];
            if (Float.isNaN(dd)) continue;
            // best ends up as the largest distance from the middle line, with NaN entries skipped.
            float m = Math.abs(dd - 4f);
            if (m > best) best = m;
        }
        if (best < 0f) return STEM_DOWN;
        boolean up = false, down = false;
        for (int i = 0; i < steps.length; i++) {
            float dd = steps[i];
            if (Float.isNaN(dd)) continue;
            // Marks which side the furthest notes fall on; a note exactly on the middle line
            // counts as down.
            if (Math.abs(Math.abs(dd - 4f) - best) < 1e-9) { if (dd >= 4f) down = true; else up = true; } // 恰在中线算向下
        }
        // Example: steps {1, 7} are both 3 away on opposite sides, so the result is down. {0, 5}
        // gives up, because 0 is furthest.
        if (up && down) return STEM_DOWN;
        return up ? STEM_UP : STEM_DOWN;
    }

    // ── 旧接口收口 ──
    /** 单音：步数 ≥ 4（中线及以上）→ 向下，否则向上。 */
    public static int stemDirForSteps(float p) { return p >= 4f ? STEM_DOWN : STEM_UP; }

    // ── midi → 步数 ──
    /** 按调号与临时记号拼写后求步数。 */
    public static int stepsForMidi(int midi, int keyFifths, int alter, ClefTable.Clef clef) {
        return stepsOfSpelling(spellOf(midi, keyFifths, alter), clef);
    }

    /** 默认 C 大调、无临时记号。 */
    public static int stepsForMidi(int midi, ClefTable.Clef clef) {
        return stepsForMidi(midi, 0, 0, clef);
    }

    /** 兼容旧入口：默认 C 大调、无临时记号、高音谱号。 */
    public static int stepsForMidi(int midi) {
        return stepsForMidi(midi, 0, 0, ClefTable.ofLegacy(0));
    }

    /** 拼写 → 步数；无法定位 → Integer.MIN_VALUE。 */
    public static int stepsOfSpelling(BarConservation.Spelling sp, ClefTable.Clef clef) {
        float p = posOfSpelling(sp, clef);
        // Rounds pos - 2 to the nearest integer step; an unplaceable note returns
        // Integer.MIN_VALUE.
        return Float.isNaN(p) ? Integer.MIN_VALUE : Math.round(stepsOfPos(p));
    }

    public static int stemDirOfNote(int midi, boolean isRest, double duration) {
        // The convenience overloads all end in the array form. Missing alters mean no accidental,
        // and missing fifths mean 0.
        return stemDirOfNote(new int[]{midi}, isRest, duration);
    }

    public static int stemDirOfNote(int midi, boolean isRest, double duration, ClefTable.Clef clef) {
        return stemDirOfNote(new int[]{midi}, null, isRest, duration, 0, clef);
    }

    public static int stemDirOfNote(int midi, int alter, boolean isRest, double duration, int fifths, ClefTable.Clef clef) {
        return stemDirOfNote(new int[]{midi}, new int[]{alter}, isRest, duration, fifths, clef);
    }

    public static int stemDirOfNote(int[] midis, boolean isRest, double duration) {
        return stemDirOfNote(midis, null, isRest, duration, 0, ClefTable.ofLegacy(0));
    }

    public static int stemDirOfNote(int[] midis, boolean isRest, double duration, ClefTable.Clef clef) {
        return stemDirOfNote(midis, null, isRest, duration, 0, clef);
    }

    /**
     * 符杠方向：休止符、≥ 全音符、空输入、未知谱号 → STEM_NONE；
     * 否则按拼写后的步数判定（单音 stemDirForSteps，多音 stemDirForGroup）。
     */
    public static int stemDirOfNote(int[] midis, int[] alters, boolean isRest, double duration, int fifths, ClefTable.Clef clef) {
        // Checks run in order: rest, whole duration, empty input, unknown clef. Each one returns
        // STEM_NONE.
        if (isRest) return STEM_NONE;
        if (duration >= STEM_WHOLE_BEATS) return STEM_NONE;
        if (midis == null || midis.length == 0) return STEM_NONE;
        if (!ClefTable.isKnown(clef)) return STEM_NONE;
        int real = 0;
        for (int i = 0; i < midis.length; i++) if (isValidMidi(midis[i])) real++;
        // When no midi is in 0 to 127, any negative value means no stem. Otherwise steps are taken
        // from the treble-clef base, whatever clef was passed.
        if (real == 0) {     // 无合法 midi：含负数 → 不画；否则按高音谱号直接取步数
            for (int i = 0; i < midis.length; i++) if (midis[i] < 0) return STEM_NONE;
            float[] sp = new float[midis.length];
            for (int i = 0; i < midis.length; i++)
                sp[i] = ClefTable.stepIndexOfMidi(midis[i]) - ClefTable.base(ClefTable.ofLegacy(0));
            return midis.length == 1 ? stemDirForSteps(sp[0]) : stemDirForGroup(sp);
        }
        // Only valid midis are kept. Each alter is still looked up by the midi's original index,
        // so the two arrays stay paired.
        float[] sp = new float[real];
        int k = 0;
        for (int i = 0; i < midis.length; i++) {
            if (!isValidMidi(midis[i])) continue;
            int alt = (alters != null && i < alters.length) ? alters[i] : 0;
            sp[k++] = stepsForMidi(midis[i], fifths, alt, clef);
        }
        // A single valid note uses the middle-line rule; several use the group rule.
        return real == 1 ? stemDirForSteps(sp[0]) : stemDirForGroup(sp);
    }

    public static int stemDirForPosGroup(float[] poss) {
        // A null array goes straight through to stemDirForGroup, which returns down.
        if (poss == null) return stemDirForGroup(null);
        float[] st = new float[poss.length];
        // NaN positions stay NaN after the shift, so stemDirForGroup skips them.
        for (int i = 0; i < poss.length; i++) st[i] = stepsOfPos(poss[i]);
        return stemDirForGroup(st);
    }
}
