/*
 * Shows a single vertical level bar in a dark box. updateLevel clamps each reading to 0..100 and
 * blends it into the displayed level, and clear() drops the level to zero. onDraw fills from the
 * bottom up to that height in one of three colours chosen by level, then overlays four horizontal
 * grid lines.
 */
package com.alsanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简洁的音量波形显示 - 极简风格
 * 只显示当前音量水平，不显示历史波形
 */
public class SimpleWaveformView extends View {

    private Paint barPaint;
    private Paint backgroundPaint;

    /**
     * Only currentLevel is drawn; it changes only when updateLevel or clear is called, not on
     * every frame.
     */
    private float currentLevel = 0f;  // 当前音量 0-100
    private float targetLevel = 0f;   // 目标音量
    
    private int lowColor = 0xFF6C5CE7;   // 紫色 - 弱音
    private int midColor = 0xFFFFD700;   // 金色 - 中音
    private int highColor = 0xFFFD79A8;  // 粉色 - 强音

    public SimpleWaveformView(Context context) {
        super(context);
        init();
    }

    public SimpleWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFF141425);
    }

    /**
     * 更新音量级别
     */
    public void updateLevel(float level) {
        // The shown level moves 30% of the way toward the clamped input, so from 0 with steady
        // input 100 it reads 30, 51, 65.7 and settles only over several calls.
        targetLevel = Math.max(0, Math.min(100, level));
        // 平滑过渡
        currentLevel = currentLevel * 0.7f + targetLevel * 0.3f;
        invalidate();
    }

    /**
     * 清空显示
     */
    public void clear() {
        currentLevel = 0f;
        targetLevel = 0f;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 绘制背景
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // 根据音量绘制色带
        float barHeight = height * currentLevel / 100f;
        // The bar grows from the bottom edge: a 200 px tall view at level 30 fills from y 140 down
        // to 200.
        float barY = height - barHeight;

        // 选择颜色
        int color;
        // Below 50 uses lowColor, 50 up to just under 80 uses midColor, and 80 or more uses
        // highColor.
        if (currentLevel < 50) {
            color = lowColor;
        } else if (currentLevel < 80) {
            color = midColor;
        } else {
            color = highColor;
        }

        barPaint.setColor(color);
        canvas.drawRect(0, barY, width, height, barPaint);

        // 绘制网格线
        Paint centerLine = new Paint();
        centerLine.setColor(0xFF1A1A30);
        centerLine.setStrokeWidth(1);
        // The four lines at 1/5 to 4/5 of the height are drawn after the bar, so they stay visible
        // over it.
        for (int i = 1; i < 5; i++) {
            float y = height * i / 5f;
            canvas.drawLine(0, y, width, y, centerLine);
        }
    }
}
