/*
 * Draws a horizontal tuning meter showing how far a pitch is from a target note, in cents. Callers
 * feed each measurement to setDeviation, which smooths it, decides accuracy and triggers a redraw.
 * setNoSignal clears the state back to a gray, centered dot. onDraw reads only the fields those
 * setters maintain: it places the dot at the smoothed deviation on a ±50-cent scale, colors it
 * green, yellow or red, and writes matching status text. isAccurate exposes the same flag to
 * callers.
 */
package com.alsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PitchMeterView extends View {

    // 平滑后的偏差（音分），0为准确
    private float centsDeviation = 0f;
    private float rawCents       = 0f;  // 原始偏差，用于判断准确
    /**
     * Weight of the newest sample: 0.25 means each reading moves the shown value a quarter of the
     * way toward it.
     */
    private static final float SMOOTHING = 0.25f; // 平滑系数，越小越稳定

    private String targetNote  = "C4";
    private String solfege     = "do";
    private boolean isAccurate = false;   // 平滑偏差 < 10 且原始偏差 < 15 音分算准确
    private boolean hasSignal  = false;   // 是否有声音信号

    // 颜色
    private static final int C_GREEN  = 0xFF4CAF50;
    private static final int C_YELLOW = 0xFFFFC107;
    private static final int C_RED    = 0xFFFF6B6B;
    private static final int C_GRAY   = 0xFFD4A5A5;
    private static final int C_DARK   = 0xFF5D4037;
    private static final int C_BG     = 0xFFFFFAF8;

    public PitchMeterView(Context context) { super(context); }
    public PitchMeterView(Context context, android.util.AttributeSet attrs) { super(context, attrs); }

    /** 传入音分偏差（来自算法），负数偏低，正数偏高 */
    public void setDeviation(float cents) {
        rawCents = cents;
        hasSignal = true;
        // 平滑处理
        centsDeviation = cents * SMOOTHING + centsDeviation * (1 - SMOOTHING);

        // 判断准确性（偏差 < 10 音分且原始值 < 15 算准确）
        isAccurate = Math.abs(centsDeviation) < 10 && Math.abs(rawCents) < 15;
        invalidate();
    }

    /** 无信号时重置 */
    public void setNoSignal() {
        hasSignal = false;
        isAccurate = false;
        // Zeroing the average means the next signal starts smoothing from 0 again.
        centsDeviation = 0;
        rawCents = 0;
        invalidate();
    }

    /**
     * Does not call invalidate, so the new labels appear on the next redraw.
     */
    public void setTarget(String note, String solfegeName) {
        this.targetNote = note;
        this.solfege = solfegeName;
    }

    public boolean isAccurate() { return isAccurate; }

    @Override
    public void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        // The meter sits slightly below the middle, leaving room above for the note and solfege
        // labels and below for the status text at 60dp and 82dp.
        float cy = h * 0.55f;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // ── 顶部：目标音名 ──────────────────────────────────────
        p.setColor(C_DARK);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(20f * density);
        p.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        canvas.drawText(targetNote, cx, 24f * density, p);

        p.setTextSize(14f * density);
        p.setTypeface(android.graphics.Typeface.DEFAULT);
        p.setColor(0xFFA0A0B8);
        canvas.drawText(solfege, cx, 42f * density, p);

        // ── 仪表盘：刻度轴 ──────────────────────────────────────
        float meterLeft  = 40f * density;
        float meterRight = w - 40f * density;
        float meterW     = meterRight - meterLeft;
        float meterY     = cy;

        // 背景轴线
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStrokeWidth(2f);
        line.setColor(0xFFE0D0D0);
        float meterCenterX = (meterLeft + meterRight) / 2f;
        canvas.drawLine(meterLeft, meterY, meterRight, meterY, line);

        // 刻度线（-50 ~ +50，每10cents一格）
        line.setStrokeWidth(1f);
        for (int cts = -50; cts <= 50; cts += 10) {
            // One cent is meterW/120 pixels, so ±50 cents lies 5/12 of the width either side of
            // center and the axis ends stand for ±60 cents. With meterW of 600 px, that is 5 px
            // per cent, and +50 sits 250 px right of center.
            float x = meterCenterX + cts * meterW / 120f;
            if (x < meterLeft || x > meterRight) continue;
            float tickH = cts == 0 ? 12f * density : 7f * density;
            line.setColor(cts == 0 ? C_DARK : 0xFFE0D0D0);
            canvas.drawLine(x, meterY - tickH, x, meterY + tickH, line);
            // The loop labels only ±20 and ±40 in light gray; 0, -50 and +50 are labelled
            // afterwards in dark text.
            if (cts != 0 && cts % 20 == 0) {
                p.setTextSize(11f * density);
                p.setColor(0xFFCCCCCC);
                p.setTextAlign(Paint.Align.CENTER);
                canvas.drawText((cts > 0 ? "" + cts : "" + cts),
                        x, meterY + 22f * density, p);
            }
        }

        // 左右标签
        p.setTextSize(11f * density);
        p.setColor(C_DARK);
        canvas.drawText("0", meterCenterX, meterY + 22f * density, p);
        canvas.drawText("-50", meterCenterX - 50f * meterW / 120f, meterY + 22f * density, p);
        canvas.drawText("+50", meterCenterX + 50f * meterW / 120f, meterY + 22f * density, p);

        // ── 指针 ────────────────────────────────────────────────
        int indicatorColor;
        float indicatorX;

        if (!hasSignal) {
            indicatorColor = C_GRAY;
            indicatorX = meterCenterX;
        } else {
            // 限制在刻度轴范围内
            indicatorX = meterCenterX + centsDeviation * meterW / 120f;
            indicatorX = Math.max(meterLeft, Math.min(meterRight, indicatorX));
            // Green when accurate; otherwise yellow when the smoothed value is within 20 cents,
            // and red beyond that. Smoothed 15 with raw 30 is yellow.
            if (isAccurate) {
                indicatorColor = C_GREEN;
            } else if (Math.abs(centsDeviation) < 20) {
                indicatorColor = C_YELLOW;
            } else {
                indicatorColor = C_RED;
            }
        }

        // 指针圆点
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(indicatorColor);
        canvas.drawCircle(indicatorX, meterY, 10f * density, dot);

        // 外描边
        dot.setStyle(Paint.Style.STROKE);
        dot.setStrokeWidth(2f);
        // The ring is transparent around the gray no-signal dot, so it shows only while there is a
        // signal.
        dot.setColor(indicatorColor == C_GRAY ? 0x00000000 : indicatorColor);
        // The ring radius is 13dp, 3dp outside the 10dp dot.
        canvas.drawCircle(indicatorX, meterY, 3f * density + 10f * density, dot);

        // ── 中央状态文字 ────────────────────────────────────────
        Paint status = new Paint(Paint.ANTI_ALIAS_FLAG);
        status.setTextAlign(Paint.Align.CENTER);
        status.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);

        if (!hasSignal) {
            status.setTextSize(16f * density);
            status.setColor(C_GRAY);
            canvas.drawText("等待发声...", cx, meterY + 60f * density, status);
        } else if (isAccurate) {
            status.setTextSize(24f * density);
            status.setColor(C_GREEN);
            canvas.drawText("✅ 准确！", cx, meterY + 60f * density, status);
            status.setTextSize(14f * density);
            status.setColor(0xFFA0A0B8);
            // The cast truncates toward zero, so -7.8 prints as -7.
            canvas.drawText("偏差 " + (int)centsDeviation + " 音分",
                    cx, meterY + 82f * density, status);
        } else {
            status.setTextSize(28f * density);
            status.setColor(indicatorColor);
            // A smoothed value of exactly 0 is labelled low.
            String arrow = centsDeviation > 0 ? "↑ 偏高" : "↓ 偏低";
            // Shows the magnitude after truncation, so -23.6 prints as 23.
            canvas.drawText(Math.abs((int)centsDeviation) + "¢ " + arrow,
                    cx, meterY + 60f * density, status);
            status.setTextSize(12f * density);
            status.setColor(0xFFA0A0B8);
            canvas.drawText("保持音准 → 变绿自动下一音",
                    cx, meterY + 82f * density, status);
        }

        // 偏低/偏高标注
        p.setTextSize(11f * density);
        p.setColor(0xFFCCCCCC);
        p.setTextAlign(Paint.Align.RIGHT);
        // Right and left alignment place the two labels just outside the axis ends.
        canvas.drawText("偏低", meterLeft - 4f*density, meterY + 4f*density, p);
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("偏高", meterRight + 4f*density, meterY + 4f*density, p);
    }
}
