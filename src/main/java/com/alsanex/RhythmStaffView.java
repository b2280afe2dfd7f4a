/*
 * Draws a strip of rhythm notation from a JSON array of note objects, each read for a duration "d"
 * in beats, an optional rest flag "r" and an optional label "l". setNotes stores the array and
 * requests a redraw. onDraw lays the notes out in equal slots along one horizontal line and
 * computes each note's start beat. It then groups consecutive short notes that fall in the same
 * beat, draws heads, stems, flags, dots, rests and labels for each note, then beams, secondary
 * beams and triplet numerals for each group, and finally the closing bar lines.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class RhythmStaffView extends View {

    /**
     * Never null, because setNotes replaces null with an empty array, so onDraw can call length()
     * directly.
     */
    private JSONArray notes = new JSONArray();

    private static final int C_TEXT = 0xFFB0B0C0;
    private static final int C_NOTE = 0xFFFFB74D;
    private static final int C_LINE = 0xFF9A8A6A;
    private static final int C_BG = 0x00000000;

    public RhythmStaffView(Context c) { super(c); }
    public RhythmStaffView(Context c, AttributeSet a) { super(c, a); }

    public void setNotes(JSONArray notes) {
        // A null argument becomes an empty array, which makes onDraw return at once; invalidate
        // schedules a redraw with the new data.
        this.notes = notes != null ? notes : new JSONArray();
        invalidate();
    }

    /**
     * True only for a non-rest note whose duration lies in [0.2, 1.0), such as 0.5 or 0.25 but not
     * 1.0. A missing index, a non-object element or a missing "d" gives false instead of throwing.
     */
    private boolean isBeamableNoteAt(int i) {
        try {
            JSONObject n = notes.getJSONObject(i);
            if (n.optBoolean("r", false)) return false;
            double d = n.getDouble("d");
            return d >= 0.2 && d < 1.0;
        } catch (Exception e) { return false; }
    }

    /**
     * Accepts any stored duration in (0.30, 0.36), so 0.33 and 0.333 both qualify; rests and
     * unreadable entries give false. Every match also passes isBeamableNoteAt.
     */
    private boolean isTripletNoteAt(int i) {
        try {
            JSONObject n = notes.getJSONObject(i);
            if (n.optBoolean("r", false)) return false;
            double d = n.getDouble("d");
            return d > 0.30 && d < 0.36;
        } catch (Exception e) { return false; }
    }

    // Segments are {"m", x, y}, {"c", x1, y1, x2, y2, x3, y3} or {"z"}, scaled by s
    private static Path buildScaledPath(float s, List<Object[]> paths) {
        // Coordinates must be boxed Float values because of the casts, and unrecognised segment
        // types are skipped. The shape stays around the origin, so the caller translates the
        // canvas to place it.
        Path p = new Path();
        for (Object[] a : paths) {
            String type = (String)a[0];
            if (type.equals("m")) p.moveTo((float)a[1] * s, (float)a[2] * s);
            else if (type.equals("c")) p.cubicTo((float)a[1] * s, (float)a[2] * s,
                                                  (float)a[3] * s, (float)a[4] * s,
                                                  (float)a[5] * s, (float)a[6] * s);
            else if (type.equals("z")) p.close();
        }
        return p;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Also guards the division below, since cnt is at least one past this point.
        if (notes.length() == 0) return;
        float d = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight(), cy = h * 0.5f;
        float pad = d * 18, noteStep, avail, startX;
        int cnt = notes.length();
        avail = w - pad * 2;
        noteStep = cnt > 0 ? avail / cnt : 0;
        // Each note gets an equal slot and sits at the slot centre, so startX reduces to pad +
        // noteStep / 2. For example, a width of 400 px at density 1 with 4 notes gives avail 364,
        // noteStep 91 and startX 63.5.
        startX = pad + (avail - (cnt - 1) * noteStep) / 2;

        // nh and nhw are the head width and height; stemH also sets the label baseline below the
        // line, and beamH is the half-height of the bar lines.
        float nh = d * 11, nhw = d * 7;
        float stemH = d * 22;
        float beamH = d * 16;

        // NOTE_SIZE_EXP scales the half-width of the longest notes' head; NOTE_SIZE_OTHER scales
        // its half-height and the length of lone sixteenth stubs.
        final float NOTE_SIZE_EXP = 0.90f;
        final float NOTE_SIZE_OTHER = 0.70f;

        Paint nf = new Paint(Paint.ANTI_ALIAS_FLAG);
        nf.setColor(C_NOTE); nf.setStyle(Paint.Style.FILL);

        // Outline paint for open heads and flags; stroke widths here are raw pixels, not scaled by
        // density.
        Paint no = new Paint(Paint.ANTI_ALIAS_FLAG);
        no.setColor(C_NOTE); no.setStyle(Paint.Style.STROKE);
        no.setStrokeWidth(2.5f);
        no.setStrokeCap(Paint.Cap.ROUND);
        no.setStrokeJoin(Paint.Join.ROUND);

        Paint bm = new Paint(Paint.ANTI_ALIAS_FLAG);
        bm.setColor(C_NOTE); bm.setStrokeWidth(2.5f);
        bm.setStrokeCap(Paint.Cap.ROUND);

        Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        txt.setColor(C_TEXT); txt.setTextSize(nh);
        txt.setTextAlign(Paint.Align.CENTER);

        Paint sl = new Paint();
        sl.setColor(C_LINE); sl.setStrokeWidth(1.5f);
        // The single line runs through the vertical centre, and every note and rest is centred on
        // it.
        canvas.drawLine(pad, cy, w - pad, cy, sl);
        float barL = pad + 2;
        canvas.drawLine(barL, cy - beamH, barL, cy + beamH, bm);

        double[] bp = new double[cnt];
        double hp = 0;
        for (int i = 0; i < cnt; i++) {
            try {
                // bp holds each note's start beat, which is the sum of all earlier durations, with
                // triplet notes counted as exactly one third of a beat. For example, durations
                // 0.5, 0.5, 1 give 0, 0.5 and 1.0. A note without "d" adds nothing to later positions.
                bp[i] = hp;
                // Counting a triplet as exactly 1/3 keeps beats aligned: three stored 0.333 values
                // would sum to 0.999, so the next note would floor into the previous beat and join
                // its beam.
                hp += isTripletNoteAt(i) ? 1.0 / 3 : notes.getJSONObject(i).getDouble("d");
            } catch (Exception e) { bp[i] = hp; }
        }

        IntPredicate beamable = idx -> isBeamableNoteAt(idx);
        IntPredicate triplet = idx -> isTripletNoteAt(idx);

        // Rest glyph for rests of one beat or longer
        final List<Object[]> QUARTER_HEAD = Arrays.asList(
            new Object[]{"m", -1.076f, 0.711f},
            new Object[]{"c", -0.777f, 1.086f, -0.515f, 1.441f, -0.271f, 1.834f},
            new Object[]{"c", -0.234f, 1.909f, -0.159f, 2.059f, -0.159f, 2.096f},
            new Object[]{"c", -0.159f, 2.115f, -0.159f, 2.152f, -0.178f, 2.171f},
            new Object[]{"c", -0.215f, 2.246f, -0.290f, 2.265f, -0.384f, 2.265f},
            new Object[]{"c", -0.459f, 2.265f, -0.608f, 2.227f, -0.683f, 2.209f},
            new Object[]{"c", -0.777f, 2.209f, -0.889f, 2.152f, -0.983f, 2.152f},
            new Object[]{"c", -1.787f, 2.152f, -2.517f, 2.957f, -2.517f, 3.949f},
            new Object[]{"c", -2.517f, 4.885f, -1.713f, 5.802f, -0.346f, 6.850f},
            new Object[]{"c", -0.197f, 6.963f, -0.009f, 7.019f, 0.140f, 7.019f},
            new Object[]{"c", 0.271f, 7.019f, 0.402f, 6.981f, 0.421f, 6.906f},
            new Object[]{"c", 0.440f, 6.850f, 0.459f, 6.813f, 0.459f, 6.775f},
            new Object[]{"c", 0.459f, 6.607f, 0.309f, 6.457f, 0.159f, 6.326f},
            new Object[]{"c", -0.084f, 6.326f, -0.290f, 5.821f, -0.328f, 5.652f},
            new Object[]{"c", -0.384f, 5.503f, -0.402f, 5.334f, -0.402f, 5.166f},
            new Object[]{"c", -0.402f, 4.586f, -0.122f, 3.930f, 0.477f, 3.818f},
            new Object[]{"c", 0.571f, 3.799f, 0.664f, 3.799f, 0.777f, 3.799f},
            new Object[]{"c", 1.320f, 3.799f, 1.937f, 4.005f, 2.237f, 4.118f},
            new Object[]{"c", 2.255f, 4.118f, 2.274f, 4.136f, 2.293f, 4.136f},
            new Object[]{"c", 2.349f, 4.155f, 2.386f, 4.155f, 2.424f, 4.155f},
            new Object[]{"c", 2.480f, 4.155f, 2.517f, 4.136f, 2.517f, 4.080f},
            new Object[]{"c", 2.517f, 3.856f, 2.031f, 3.238f, 1.825f, 3.013f},
            new Object[]{"c", 1.114f, 2.152f, 0.533f, 1.460f, 0.533f, 0.412f},
            new Object[]{"c", 0.533f, 0.337f, 0.552f, 0.243f, 0.552f, 0.168f},
            new Object[]{"c", 0.627f, -0.917f, 1.301f, -1.816f, 1.787f, -2.583f},
            new Object[]{"c", 1.844f, -2.676f, 1.862f, -2.770f, 1.862f, -2.864f},
            new Object[]{"c", 1.862f, -3.051f, 1.787f, -3.219f, 1.787f, -3.219f},
            new Object[]{"c", 1.787f, -3.219f, -0.983f, -6.513f, -1.301f, -6.832f},
            new Object[]{"c", -1.394f, -6.925f, -1.525f, -6.981f, -1.638f, -6.981f},
            new Object[]{"c", -1.825f, -6.981f, -2.012f, -6.850f, -2.012f, -6.588f},
            new Object[]{"c", -2.012f, -6.495f, -1.993f, -6.401f, -1.937f, -6.289f},
            new Object[]{"c", -1.862f, -6.083f, -0.795f, -5.128f, -0.795f, -3.781f},
            new Object[]{"c", -0.795f, -3.088f, -1.076f, -2.283f, -1.918f, -1.404f},
            new Object[]{"c", -2.106f, -1.217f, -2.180f, -1.011f, -2.180f, -0.861f},
            new Object[]{"c", -2.180f, -0.599f, -1.993f, -0.412f, -1.993f, -0.412f},
            new Object[]{"z"}
        );

        // Rest glyph for rests shorter than one beat
        final List<Object[]> QUARTER_REST = Arrays.asList(
            new Object[]{"m", 0.346f, -3.525f},
            new Object[]{"c", 0.346f, -4.744f, -0.642f, -5.732f, -1.861f, -5.732f},
            new Object[]{"c", -3.080f, -5.732f, -4.068f, -4.744f, -4.068f, -3.525f},
            new Object[]{"c", -4.068f, -2.833f, -3.673f, -2.240f, -3.179f, -1.845f},
            new Object[]{"c", -2.882f, -1.647f, -2.586f, -1.482f, -2.256f, -1.416f},
            new Object[]{"c", -1.993f, -1.351f, -1.696f, -1.285f, -1.400f, -1.285f},
            new Object[]{"c", -0.939f, -1.285f, -0.478f, -1.384f, -0.115f, -1.515f},
            new Object[]{"c", 0.346f, -1.647f, 0.642f, -1.779f, 1.071f, -2.009f},
            new Object[]{"c", 1.136f, -2.042f, 1.202f, -2.042f, 1.235f, -2.042f},
            new Object[]{"c", 1.367f, -2.042f, 1.400f, -1.911f, 1.400f, -1.746f},
            new Object[]{"c", 1.400f, -1.647f, 1.400f, -1.515f, 1.367f, -1.384f},
            new Object[]{"c", 1.268f, -0.889f, -1.104f, 5.666f, -1.696f, 7.840f},
            new Object[]{"c", -1.696f, 8.235f, -0.939f, 8.268f, -0.741f, 8.268f},
            new Object[]{"c", -0.379f, 8.268f, 0.082f, 8.202f, 0.412f, 7.939f},
            new Object[]{"c", 0.511f, 7.873f, 3.739f, -3.689f, 3.739f, -3.689f},
            new Object[]{"c", 3.871f, -4.282f, 4.035f, -4.809f, 4.068f, -4.974f},
            new Object[]{"c", 4.068f, -5.304f, 3.739f, -5.468f, 3.673f, -5.501f},
            new Object[]{"c", 3.607f, -5.501f, 3.508f, -5.501f, 3.311f, -5.369f},
            new Object[]{"c", 3.080f, -5.172f, 1.433f, -3.195f, 0.346f, -3.195f},
            new Object[]{"z"}
        );

        // Both rest paths are rebuilt on each draw, scaled by density, and drawn after translating
        // to the note centre.
        Function<List<Object[]>, Path> ps = segs -> buildScaledPath(d, segs);
        Path restHead = ps.apply(QUARTER_HEAD);
        Path restFull = ps.apply(QUARTER_REST);

        // Consecutive beamable notes within the same beat share a beam
        ArrayList<int[]> allGroups = new ArrayList<int[]>();
        for (int i = 0; i < cnt; i++) {
            if (!beamable.test(i)) continue;
            int b = (int) Math.floor(bp[i]);
            int ge = i;
            for (int j = i + 1; j < cnt; j++) {
                // A group stops at a rest, at a note of one beat or more, or at a note starting in
                // a later beat. For durations 0.5, 0.5, 0.5, 0.5 the starts are 0, 0.5, 1 and 1.5,
                // giving groups {0,1} and {2,3}.
                if (!beamable.test(j) || (int) Math.floor(bp[j]) != b) break;
                ge = j;
            }
            // A lone beamable note forms no group and keeps its flag; moving i to the group end
            // keeps the groups disjoint.
            if (ge > i) { allGroups.add(new int[]{i, ge}); i = ge; }
        }

        // Beamed notes skip their individual flags in the main loop.
        boolean[] isBeamed = new boolean[cnt];
        for (int[] g : allGroups) {
            for (int j = g[0]; j <= g[1]; j++) isBeamed[j] = true;
        }

        for (int i = 0; i < cnt; i++) {
            try {
                JSONObject nj = notes.getJSONObject(i);
                // A note without a readable "d" throws here, and the catch skips it entirely,
                // label included.
                double nd = nj.getDouble("d");
                boolean ir = nj.optBoolean("r", false);
                String lbl = nj.optString("l", "");
                float cx = startX + i * noteStep;
                float muv = d * 2.5f;
                // rsx is the stem x, just right of the head centre; the beam code uses the same
                // offset so beams meet the stems.
                float rsx = cx + nh * 0.35f;

                if (ir) {
                    canvas.save();
                    canvas.translate(cx, cy);
                    // Rests of one beat or longer use QUARTER_HEAD and shorter rests use
                    // QUARTER_REST; no other duration changes the glyph.
                    if (nd >= 1.0) canvas.drawPath(restHead, nf);
                    else canvas.drawPath(restFull, nf);
                    canvas.restore();
                    if (lbl != null && lbl.length() > 0) canvas.drawText(lbl, cx, cy + stemH, txt);
                    continue;
                }

                // Four beats or more gives a larger open head with no stem, two up to four an open
                // head, and anything shorter a filled head. sh means one flag (0.38 up to 1, or a
                // triplet) and sh2 two flags (below 0.38 and not a triplet); notes from 1 up to 2
                // beats get a plain stem.
                boolean tri = triplet.test(i);
                boolean exp = (nd >= 4.0);
                boolean half = (nd >= 2.0 && nd < 4.0);
                boolean sh = ((nd < 1.0) && (nd >= 0.38)) || tri;
                boolean sh2 = (nd < 0.38) && !tri;

                RectF nr = new RectF(cx - nh / 2, cy - nhw / 2, cx + nh / 2, cy + nhw / 2);
                canvas.save();
                // The tilt applies only to the head, and restore undoes it before the stems are
                // drawn.
                canvas.rotate(-15f, cx, cy);

                if (exp) {
                    float s = NOTE_SIZE_EXP;
                    // At density 1 this oval is 19.8 by 9.8 px, against 11 by 7 for the other
                    // heads.
                    RectF big = new RectF(cx - nh * s, cy - nhw * NOTE_SIZE_OTHER, cx + nh * s, cy + nhw * NOTE_SIZE_OTHER);
                    canvas.drawOval(big, no);
                } else if (half) {
                    canvas.drawOval(nr, no);
                } else {
                    canvas.drawOval(nr, nf);
                }

                canvas.restore();

                if (!exp) {
                    float ey = cy;
                    // Flagged stems rise 4 dp higher, which matches the beam height. Every
                    // beamable duration is flagged, so each beam meets the top of each stem in its
                    // group.
                    float eby = cy - (stemH + (sh || sh2 ? d * 4 : 0));
                    canvas.drawLine(rsx, ey, rsx, eby, bm);

                    if ((sh || sh2) && !isBeamed[i]) {
                        Path fp = new Path();
                        fp.moveTo(rsx, eby);
                        // The flag curves down and right from the stem top; a second flag repeats
                        // the shape 6 dp lower.
                        fp.cubicTo(rsx + d * 8, eby - d, rsx + d * 12, eby + d * 8, rsx + nhw, eby + d * 15);
                        canvas.drawPath(fp, no);
                        if (sh2) {
                            Path fp2 = new Path();
                            fp2.moveTo(rsx, eby + d * 6);
                            fp2.cubicTo(rsx + d * 8, eby + d * 5, rsx + d * 12, eby + d * 14, rsx + nhw, eby + d * 21);
                            canvas.drawPath(fp2, no);
                        }
                    }
                }

                // Durations within 0.01 of 1.5, 0.75 or 3.0 get a dot to the right of the head;
                // the tolerance absorbs rounding in stored values.
                if (Math.abs(nd - 1.5) < 0.01 || Math.abs(nd - 0.75) < 0.01 || Math.abs(nd - 3.0) < 0.01)
                    canvas.drawCircle(cx + nh * 1.7f, cy, muv, nf);

                if (lbl != null && lbl.length() > 0) canvas.drawText(lbl, cx, cy + stemH, txt);

            } catch (Exception e) {}
        }

        // Beams are drawn after all notes so they lie over the stems.
        Paint boldBm = new Paint(bm);
        boldBm.setStrokeWidth(5f);
        for (int[] g : allGroups) {
            int f = g[0], l = g[1];
            float bs = startX + f * noteStep + nh * 0.35f;
            float be = startX + l * noteStep + nh * 0.35f;
            float by = cy - stemH - d * 4;
            canvas.drawLine(bs, by, be, by, boldBm);

            // Second beam for sixteenth notes; a lone one gets a short stub
            for (int j = f; j <= l; j++) {
                boolean js;
                // A note whose "d" cannot be read counts as not a sixteenth.
                try { js = notes.getJSONObject(j).getDouble("d") < 0.38 && !triplet.test(j); } catch (Exception e) { js = false; }
                if (!js) continue;

                // te extends the run over consecutive sixteenths within the group; a triplet or a
                // longer note ends it.
                int te = j;
                while (te + 1 <= l) {
                    boolean ns;
                    try { ns = notes.getJSONObject(te + 1).getDouble("d") < 0.38 && !triplet.test(te + 1); } catch (Exception e) { ns = false; }
                    if (!ns) break;
                    te++;
                }

                float s = startX + j * noteStep + nh * 0.35f;
                float e2 = startX + te * noteStep + nh * 0.35f;
                float sy = by + d * 6;
                // For a run of one note, the stub points right if the stem lies left of the
                // group's midpoint, otherwise left. In a group of an eighth then a sixteenth, the
                // sixteenth sits at be, so its stub points back toward the eighth.
                if (te <= j) {
                    // The stub length is the larger of 0.7 head widths or 35% of the slot.
                    float stpx = Math.max(nh * NOTE_SIZE_OTHER, noteStep * 0.35f);
                    if (s < (bs + be) / 2) e2 = s + stpx;
                    else { e2 = s; s = s - stpx; }
                }
                canvas.drawLine(s, sy, e2, sy, boldBm);
                // Jumping to te avoids drawing the same run twice; the loop increment then moves
                // past it.
                j = te;
            }

            Paint triTxt = new Paint(txt);
            triTxt.setTextSize(d * 14);
            triTxt.setTextAlign(Paint.Align.CENTER);
            // Only runs of two or more adjacent triplets within one group get a "3", centred over
            // the run's stems 2 dp above the beam; a lone triplet is left unmarked.
            for (int j = f; j <= l; j++) {
                if (!triplet.test(j)) continue;
                int te = j;
                while (te + 1 <= l && triplet.test(te + 1)) te++;
                if (te <= j) continue;
                float mx = (startX + j * noteStep + startX + te * noteStep) / 2 + nh * 0.35f;
                canvas.drawText("3", mx, by - d * 2, triTxt);
                j = te;
            }
        }

        canvas.drawLine(w - pad, cy - beamH, w - pad, cy + beamH, bm);
        Paint boldBar = new Paint(bm);
        boldBar.setStrokeWidth(4f);
        canvas.drawLine(w - pad + d * 3, cy - beamH, w - pad + d * 3, cy + beamH, boldBar);
    }
}
