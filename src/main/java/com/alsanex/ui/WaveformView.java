/*
 * Draws a buffer of 16-bit audio samples as a line trace above a centre line on a ten-column grid.
 * updateAudioData keeps the caller's array reference and length, while clear drops them; both then
 * call invalidate, so they belong on the UI thread. onDraw always draws the grid and adds the
 * trace only when there are samples. Samples are read at a fixed stride so that one sample is
 * drawn per pixel column.
 */
package com.alsanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音频波形显示组件
 * 用于显示音频信号的时域波形
 */
public class WaveformView extends View {

    /** 最大振幅（16位音频） */
    private static final int MAX_AMPLITUDE = 32768;

    private Paint waveformPaint;
    private Paint gridPaint;
    private RectF rect;

    /**
     * Only the first dataLength entries of this array are read.
     */
    private short[] audioData;
    private int dataLength = 0;

    private int waveformColor = UiColors.PRIMARY;
    private int gridColor = UiColors.BG_SURFACE_LIGHT;

    public WaveformView(Context context) {
        super(context);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke widths here are raw pixels and are not scaled by density.
     */
    private void init() {
        waveformPaint = new Paint();
        waveformPaint.setColor(waveformColor);
        waveformPaint.setStrokeWidth(2);
        waveformPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(1);

        rect = new RectF();
    }

    /**
     * 更新音频数据
     * @param data 音频数据数组
     * @param length 数据长度
     */
    public void updateAudioData(short[] data, int length) {
        // The array is not copied, so later writes to it show up on the next redraw.
        this.audioData = data;
        this.dataLength = length;
        invalidate();
    }

    /**
     * 清除波形数据
     */
    public void clear() {
        this.audioData = null;
        this.dataLength = 0;
        invalidate();
    }

    /**
     * 设置波形颜色
     * @param color 颜色值
     */
    public void setWaveformColor(int color) {
        // The field is kept in step with the paint so both hold the current trace colour.
        this.waveformColor = color;
        waveformPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Integer division puts the centre line on a whole pixel row.
        int centerY = height / 2;

        drawGrid(canvas, width, height, centerY);

        if (audioData != null && dataLength > 0) {
            drawWaveform(canvas, width, height, centerY);
        }
    }

    /**
     * 绘制背景网格
     */
    private void drawGrid(Canvas canvas, int width, int height, int centerY) {
        // 中央水平线
        canvas.drawLine(0, centerY, width, centerY, gridPaint);

        // 垂直网格线
        int gridLines = 10;
        for (int i = 1; i < gridLines; i++) {
            // This draws nine lines at tenths of the width; for i = 5 the line is at width / 2,
            // and the edges get no line.
            int x = (width * i) / gridLines;
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
    }

    /**
     * 绘制音频波形
     * @param canvas 画布
     * @param width 宽度
     * @param height 高度
     * @param centerY 中心 Y 坐标
     */
    private void drawWaveform(Canvas canvas, int width, int height, int centerY) {
        // 计算每个像素对应的音频采样数
        int samplescr2pixel = Math.max(1, dataLength / width);

        // The stride above is dataLength / width floored at 1; with 4410 samples over 1000 px it
        // is 4, so samples 0, 4, …, 3996 are plotted and the final 414 are skipped.
        float centerYFloat = centerY;
        // The first segment starts at the left edge on the centre line.
        float prevX = 0;
        float prevY = centerYFloat;

        // 遍历每个像素点
        for (int i = 0; i < width; i++) {
            // 计算对应的音频采样索引
            int sampleIndex = i * samplescr2pixel;
            // With fewer samples than pixels the stride is 1, and the trace ends at column
            // dataLength instead of at the right edge.
            if (sampleIndex >= dataLength) {
                break;
            }

            // 获取音频采样并归一化
            short sample = audioData[sampleIndex];
            // The absolute value folds negative samples upward, so the trace never goes below the
            // centre line; -32768 becomes 1.0. With height 200, centerY is 100 and a sample of
            // 16384 gives 0.5, so y = 100 - 0.5 * 100 * 0.9 = 55.
            float normalized = Math.abs(sample) / (float) MAX_AMPLITUDE;

            // 计算当前点的 Y 坐标
            float currentY = centerYFloat - (normalized * centerYFloat * 0.9f);

            // 绘制连接前一个点的线
            canvas.drawLine(prevX, prevY, i, currentY, waveformPaint);

            // 更新前一个点
            prevX = i;
            // Each new segment starts where the last one ended, which keeps the trace one
            // connected line.
            prevY = currentY;
        }
    }
}
