/*
 * Draws a score from 0 to 100 as a circular progress ring. It paints a full dark track, then a
 * coloured arc that starts at twelve o'clock and sweeps in proportion to the score, then the
 * rounded score in the centre and a small label near the bottom. The setters store values and call
 * invalidate(). onDraw recomputes the geometry from the current size on every pass.
 */
package com.alsanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图形化分数圆环
 * 显示一个圆形进度条表示分数
 */
public class ScoreRingView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private RectF rect;
    private float score = 0;
    private String label = "";
    private int color = 0xFF6C5CE7; // 默认进度颜色

    public ScoreRingView(Context context) {
        super(context);
        init();
    }

    public ScoreRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 背景圆
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFF141425);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(8);
        backgroundPaint.setAntiAlias(true);

        // 进度圆
        progressPaint = new Paint();
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8);
        progressPaint.setAntiAlias(true);

        // 文字
        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The 16 px inset keeps the 8 px strokes inside the view; for a 200x200 view the radius is
        // 84 around (100, 100).
        float radius = Math.min(width, height) / 2f - 16;
        float centerX = width / 2f;
        float centerY = height / 2f;
        
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // 绘制背景圆
        canvas.drawArc(rect, -90, 360, false, backgroundPaint);

        // 绘制进度圆
        float sweepAngle = (score / 100f) * 360;
        // The sweep grows clockwise from -90 degrees, so a score of 75 sweeps 270 degrees.
        canvas.drawArc(rect, -90, sweepAngle, false, progressPaint);

        // 绘制分数文字
        textPaint.setTextSize(32);
        // One text paint serves both strings, so its size and colour are set again before each
        // text on every draw.
        textPaint.setColor(0xFFFFFFFF);
        // %.0f rounds, so 72.6 shows as 73; the +8 moves the baseline slightly below the centre.
        canvas.drawText(String.format("%.0f", score), centerX, centerY + 8, textPaint);

        // 绘制标签
        textPaint.setTextSize(14);
        textPaint.setColor(0xFFA0A0B8);
        canvas.drawText(label, centerX, centerY + radius - 8, textPaint);
    }

    // ============ 设置方法 ============

    public void setScore(float newScore) {
        // Clamping keeps the sweep between none and a full circle; 130 becomes 100 and -5 becomes
        // 0.
        this.score = Math.max(0, Math.min(100, newScore));
        invalidate();
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
        invalidate();
    }

    public void setColor(int newColor) {
        this.color = newColor;
        // The paint was given the colour only once in init(), so it must be updated here for the
        // change to show.
        progressPaint.setColor(color);
        invalidate();
    }
}
