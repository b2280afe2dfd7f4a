/*
 * Draws a one-line rhythm diagram from a JSON array of notes, each an object with a duration d in
 * beats, an optional rest flag r and an optional label l. setNotes swaps the array and requests a
 * redraw. onDraw then makes four passes: it sums the beats and counts where the integer beat index
 * changes, lays out each note's horizontal span, draws rests, notes and labels while shifting the
 * layout at each beat change, and finally beams runs of short notes that fall within one beat. All
 * positions are recomputed on every draw, so no layout state is kept between frames.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public class RhythmBarView extends View {

    private static final int C_BG = 0xFFFFFAF8;
    private static final int C_BAR = 0xFFFF6B6B;
    private static final int C_BEAM = 0xFFE06060;
    private static final int C_BAR_REST = 0xFFE0C0C0;
    private static final int C_TEXT = 0xFF5D4037;

    private JSONArray notes = new JSONArray();

    public RhythmBarView(Context ctx) { super(ctx); }
    public RhythmBarView(Context ctx, AttributeSet attrs) { super(ctx, attrs); }

    /**
     * A null argument is stored as an empty array, so the next draw paints nothing.
     */
    public void setNotes(JSONArray arr) {
        notes = arr != null ? arr : new JSONArray();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (notes.length() == 0) return;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int w = getWidth(), h = getHeight();

        // Layout parameters
        float padX = 20 * density;
        float noteH = 24 * density;
        float noteGap = 2 * density;
        // Notes sit at 28% of the height, leaving room above for beams and the triplet mark and
        // below for labels.
        float noteY = h * 0.28f;

        // Any note whose object or d cannot be read aborts the whole draw here, so later passes
        // see only notes that parse. The 0.001 added before flooring keeps a sum such as three
        // thirds, which can land just under 1.0, in the next beat.
        double totalBeats = 0;
        int sepCount = 0, prevBar = -1;
        for (int i = 0; i < notes.length(); i++) {
            try {
                int b = (int) Math.floor(totalBeats + 0.001);
                if (prevBar >= 0 && b != prevBar) sepCount++;
                prevBar = b;
                totalBeats += notes.getJSONObject(i).getDouble("d");
            } catch (Exception e) { return; }
        }
        if (totalBeats <= 0) return;

        // Room for the 6 dp gap added before each note that starts a new beat is taken off first.
        float usableW = w - padX * 2 - sepCount * 6 * density;
        // secW is the width of a quarter beat, and totals under four beats are laid out as if they
        // were four. Example: 2 beats with 300 px usable gives 300/16 = 18.75 px, so each beat is
        // 75 px and the notes fill only half the width.
        float secW = usableW / (float) (Math.max(totalBeats, 4) * 4);

        // Pre-compute note rects
        float[] noteL = new float[notes.length()], noteR = new float[notes.length()], noteCenter = new float[notes.length()];
        double beatPos = 0;
        int[] noteBarIdx = new int[notes.length()]; // 0-based bar index
        float runX = padX;
        for (int i = 0; i < notes.length(); i++) {
            try {
                JSONObject n = notes.getJSONObject(i);
                double d = n.getDouble("d");
                // A note spans d×4 quarter-beat widths, with half the gap trimmed from each side.
                // Example: d = 0.5, secW 18.75 and a 2 px gap give a 37.5 px slot holding a 35.5
                // px bar.
                float nw = (float) (d * 4 * secW);
                noteL[i] = runX + noteGap / 2;
                noteR[i] = noteL[i] + (nw - noteGap);
                noteCenter[i] = noteL[i] + (nw - noteGap) / 2;
                // Uses the same epsilon as the other passes, so beams group notes at the same beat
                // boundaries where the gaps are inserted.
                noteBarIdx[i] = (int) Math.floor(beatPos + 0.001);
                beatPos += d;
                runX += nw;
            } catch (Exception e) {
                // skip malformed notes
            }
        }

        // Paint objects
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);

        Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        restPaint.setColor(C_BAR_REST);
        // This stroke width and the beam's are raw pixels, not multiplied by density like the
        // other sizes.
        restPaint.setStrokeWidth(2);
        restPaint.setStyle(Paint.Style.STROKE);
        restPaint.setStrokeCap(Paint.Cap.ROUND);

        Paint beamP = new Paint(Paint.ANTI_ALIAS_FLAG);
        beamP.setColor(C_BEAM);
        beamP.setStrokeWidth(4);
        beamP.setStrokeCap(Paint.Cap.ROUND);

        Paint textP = new Paint(Paint.ANTI_ALIAS_FLAG);
        textP.setColor(C_TEXT);
        textP.setTextSize(12 * density);
        textP.setTextAlign(Paint.Align.CENTER);

        // Draw notes with bar separator tracking
        double bp = 0;
        int lastBar = -1;
        for (int i = 0; i < notes.length(); i++) {
            double d;
            try {
                JSONObject n = notes.getJSONObject(i);
                d = n.getDouble("d");
            } catch (Exception e) { continue; } // skip malformed

            try {
                boolean isRest;
                String label;
                isRest = notes.getJSONObject(i).optBoolean("r", false);
                label = notes.getJSONObject(i).optString("l", "");
                double newBp = bp + 0.001;
                int bp0 = (int) Math.floor(newBp);
                // Check if this note starts a new bar
                if (lastBar >= 0 && bp0 != lastBar) {
                    float sepXS = 6 * density;
                    for (int j = i; j < notes.length(); j++) {
                        noteL[j] += sepXS;
                        noteR[j] += sepXS;
                        noteCenter[j] += sepXS;
                    }
                }
                lastBar = bp0;

                // A rest draws only an outline with a cross inset by the corner radius; it still
                // gets its label and still advances bp.
                if (isRest) {
                    // Rest bar
                    float cx = noteL[i], cr = noteR[i];
                    float ry = noteY, rh = noteH;
                    RectF rr = new RectF(cx, ry, cr, ry + rh);
                    float cornerR = 4 * density;
                    canvas.drawRoundRect(rr, cornerR, cornerR, restPaint);
                    // X mark
                    float pad = cornerR;
                    canvas.drawLine(rr.left + pad, rr.top + pad, rr.right - pad, rr.bottom - pad, restPaint);
                    canvas.drawLine(rr.right - pad, rr.top + pad, rr.left + pad, rr.bottom - pad, restPaint);
                } else {
                    // Filled note bar
                    p.setColor(C_BAR);
                    RectF br = new RectF(noteL[i], noteY, noteR[i], noteY + noteH);
                    float nr = 5 * density;
                    canvas.drawRoundRect(br, nr, nr, p);
                    // Inner highlight for short notes
                    if (d < 0.5) {
                        p.setColor(0xFFFF8C8C);
                        RectF accent = new RectF(noteL[i] + noteGap, noteY + 6 * density, noteR[i] - noteGap, noteY + noteH - 6 * density);
                        float ar = 3 * density;
                        canvas.drawRoundRect(accent, ar, ar, p);
                    }
                }

                // Note label
                if (label != null && label.length() > 0) {
                    float lx = noteCenter[i];
                    // Labels are centred under the shifted note span, 18 dp below the bar's bottom
                    // edge.
                    float ly = noteY + noteH + 18 * density;
                    canvas.drawText(label, lx, ly, textP);
                }

                // Advance beat position
                bp += d;
            } catch (Exception e) {
                // skip drawing this note
            }
        }

        // Draw beam lines (connect consecutive eighth notes in same bar)
        beamP.setStrokeWidth(4);
        for (int i = 0; i < notes.length(); i++) {
            try {
                double d = notes.getJSONObject(i).getDouble("d");
                // A beam group can start only at a non-rest note shorter than one beat.
                if (notes.getJSONObject(i).optBoolean("r", false) || d >= 1.0) continue;
                int barIdx0 = noteBarIdx[i];
                int beamEnd = i;
                // The group grows while the following notes are non-rest, shorter than a beat and
                // share the start note's beat index. A rest, a note of a beat or more, or a new
                // beat ends it, and a read error shrinks it back to the start note alone.
                for (int j = i + 1; j < notes.length(); j++) {
                    try {
                        double dj = notes.getJSONObject(j).getDouble("d");
                        if (notes.getJSONObject(j).optBoolean("r", false) || dj >= 1.0) break;
                        if (noteBarIdx[j] == barIdx0) { beamEnd = j; } else break;
                    } catch (Exception ex) { beamEnd = i; break; }
                }
                // A lone short note gets no beam. Example: two 0.5 notes in one beat get one beam
                // spanning both.
                if (beamEnd > i) {
                    float bx1 = noteL[i], bx2 = noteR[beamEnd];
                    float beamYC = noteY - 4 * density;
                    int tupletCount = beamEnd - i + 1;
                    // Exactly three notes whose durations agree within 0.01, e.g. three thirds of
                    // a beat, get a "3" above the beam instead of a second beam.
                    boolean isTriplet = (tupletCount == 3);
                    if (isTriplet) {
                        double refD = notes.getJSONObject(i).getDouble("d");
                        for (int j = i + 1; j <= beamEnd; j++) {
                            if (Math.abs(notes.getJSONObject(j).getDouble("d") - refD) > 0.01) {
                                isTriplet = false;
                                break;
                            }
                        }
                    }
                    canvas.drawLine(bx1, beamYC, bx2, beamYC, beamP);
                    if (isTriplet) {
                        // textP is shared, so its size and colour are changed only for the "3" and
                        // restored right after.
                        textP.setTextSize(11 * density);
                        textP.setColor(C_BAR);
                        canvas.drawText("3", (bx1 + bx2) / 2, beamYC - 6 * density, textP);
                        textP.setColor(C_TEXT);
                        textP.setTextSize(12 * density);
                    } else {
                        // Otherwise a second beam, 6 dp higher, runs from the first to the last
                        // note in the group shorter than 0.38 beat. Example: 0.5, 0.25, 0.25 gives
                        // a second beam over the last two notes.
                        int sixteenStart = -1, sixteenEnd = -1;
                        for (int j = i; j <= beamEnd; j++) {
                            if (notes.getJSONObject(j).getDouble("d") < 0.38) {
                                if (sixteenStart < 0) sixteenStart = j;
                                sixteenEnd = j;
                            }
                        }
                        if (sixteenStart >= 0) {
                            float sx1 = noteL[sixteenStart], sx2 = noteR[sixteenEnd];
                            canvas.drawLine(sx1, beamYC - 6 * density, sx2, beamYC - 6 * density, beamP);
                        }
                    }
                    // Jumping to beamEnd stops a note inside the group from starting another,
                    // overlapping beam.
                    i = beamEnd; // skip merged beat group notes
                }
            } catch (Exception e) {
                // skip beam for this note
            }
        }
    }
}
