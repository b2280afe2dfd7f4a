/*
 * Draws one vertical line per reference string, evenly spaced with its name underneath. The string
 * nearest the detected MIDI note is highlighted in green, yellow or red by its cent deviation, and
 * a status line appears at the bottom. TunerActivity feeds it through setStrings when the mode
 * changes and through setDetection on each detection. Both calls store state and invalidate, and
 * onDraw derives everything from that state.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TunerStringView extends View {

    private static final int C_DARK   = 0xFF5D4037;
    private static final int C_GREEN  = 0xFF4CAF50;
    private static final int C_YELLOW = 0xFFFFC107;
    private static final int C_RED    = 0xFFFF6B6B;
    private static final int C_GRAY   = 0xFFE0E0E0;
    private static final int C_BG     = 0xFFFFFAF8;

    /**
     * refNotes and refNames are parallel by index. refNames may be shorter, in which case onDraw
     * draws an empty label for the missing entries.
     */
    private int[] refNotes = new int[0];
    private String[] refNames = new String[0];
    /**
     * -1 means no detection, and onDraw then shows the prompt text instead of a status.
     */
    private int detectMidi = -1;
    private int detectCent = 0;
    private String instrumentName = "";

    public TunerStringView(Context ctx) { super(ctx); }
    public TunerStringView(Context ctx, AttributeSet attrs) { super(ctx, attrs); }

    public void setDetection(int midi, int cents) {
        detectMidi = midi;
        detectCent = cents;
        invalidate();
    }

    /**
     * Null arguments become empty values so onDraw never has to null-check. Clearing detectMidi
     * drops any highlight left over from the previous instrument.
     */
    public void setStrings(int[] notes, String[] names, String instName) {
        refNotes = notes != null ? notes : new int[0];
        refNames = names != null ? names : new String[0];
        instrumentName = instName != null ? instName : "";
        detectMidi = -1;
        invalidate();
    }

    @Override public void onDraw(Canvas c) {
        float d = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight();
        int n = refNotes.length;
        // With no reference notes, nothing is drawn at all, not even the prompt text.
        if (n == 0) return;

        float padding = 24 * d;
        // The space between paddings is split into n+1 gaps, so the lines sit inside the edges.
        // For example, with width 1080, d=3 and n=6, the gap is (1080 − 144)/7 ≈ 133.7 and the
        // first line is at x ≈ 205.7.
        float dotSpace = (w - padding * 2) / (n + 1);
        float ry = padding; // 紧贴顶部
        float lineH = h - ry - padding;

        // 找最近的参照音索引
        int closestIdx = -1;
        // The same nearest-note rule as TunerActivity, with ties going to the lower index, so the
        // highlight matches the name shown there.
        if (detectMidi >= 0) {
            int closestDist = 999;
            for (int i = 0; i < n; i++) {
                int dist = Math.abs(detectMidi - refNotes[i]);
                if (dist < closestDist) { closestDist = dist; closestIdx = i; }
            }
        }

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);

        // ===== 各参照音竖线 =====
        Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        txt.setTextAlign(Paint.Align.CENTER);
        txt.setTextSize(11 * d);

        Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
        lp.setStyle(Paint.Style.STROKE);
        lp.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < n; i++) {
            float x = padding + (i + 1) * dotSpace;
            boolean matched = (i == closestIdx);
            int col = matched ? C_RED : C_GRAY;
            float lw = matched ? 4 * d : 2 * d;

            // 竖线
            if (matched) {
                // 匹配的音用检测偏差决定颜色：绿色 < 5¢, 黄色 < 20¢, 红色 >= 20¢
                if (Math.abs(detectCent) < 5) col = C_GREEN;
                else if (Math.abs(detectCent) < 20) col = C_YELLOW;
                else col = C_RED;
            }
            lp.setColor(col);
            lp.setStrokeWidth(lw);
            float topY = ry + 14 * d;
            float botY = ry + lineH;
            c.drawLine(x, topY, x, botY, lp);

            // 顶点圆点
            p.setColor(matched ? col : 0xFFF0E0E0);
            c.drawCircle(x, ry + 6 * d, 6 * d, p);

            // 音名
            txt.setColor(matched ? col : C_GRAY);
            txt.setTypeface(matched ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT);
            c.drawText(i < refNames.length ? refNames[i] : "", x, ry + lineH + 14 * d, txt);
        }

        // ===== 底部偏差信息 =====
        if (detectMidi >= 0 && closestIdx >= 0 && closestIdx < refNames.length) {
            txt.setTextSize(12 * d);
            txt.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            int absDiff = Math.abs(detectCent);
            String status;
            int statusColor;
            if (absDiff < 5) {
                status = "✓ 准确";
                statusColor = C_GREEN;
            } else if (detectCent > 0) {
                status = "↑ 偏高 " + absDiff + "¢";
                statusColor = C_RED;
            } else {
                status = "↓ 偏低 " + absDiff + "¢";
                statusColor = C_RED;
            }
            txt.setColor(statusColor);
            c.drawText(refNames[closestIdx] + ": " + status, w / 2f, h - 4 * d, txt);
        } else {
            txt.setTextSize(11 * d);
            txt.setTypeface(android.graphics.Typeface.DEFAULT);
            txt.setColor(0xFFCCCCCC);
            c.drawText("弹奏或演唱以开始调音", w / 2f, h - 4 * d, txt);
        }
    }
}
