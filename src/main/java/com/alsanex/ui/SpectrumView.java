/*
 * Renders a radial spectrum around a central stop button, with an elapsed-time readout above it.
 * Callers feed magnitude arrays into updateSpectrum, which resamples them to 48 bars and eases the
 * stored values toward them. onDraw paints the background, faint rings, bars, button and text from
 * that state. startDisplay resets the bars and starts a 200 ms self-reposting timer task that
 * stopDisplay cancels; touch handling tracks a press on the button's square hit area and calls the
 * OnStopListener only when the finger lifts inside it.
 */
package com.alsanex.ui;


import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * 频谱可视化View — 环形频谱 + 红色刹车按钮
 *
 * 功能：
 * - 48个频段环形排列在圆周上
 * - 向外辐射的彩色频谱条（长度=音量大小）
 * - 中心红色刹车按钮（点击停止练习）
 * - 实时练习计时器（屏幕上方）
 * - 频谱外围的光环效果
 */
public class SpectrumView extends View {

    /** 频段数量 */
    private static final int DEFAULT_BAR_COUNT = 48;

    /** 平滑系数 */
    private static final float SMOOTHING_FACTOR = 0.25f;

    /** 最大分贝 */
    private static final float MAX_DB = 80.0f;

    /** 颜色 */
    private static final int COLOR_BG = Color.argb(255, 10, 10, 26);
    private static final int COLOR_BUTTON_OUTER = Color.argb(220, 255, 50, 50);
    private static final int COLOR_BUTTON_PRESSED = Color.argb(255, 200, 30, 30);
    private static final int COLOR_BUTTON_INNER = Color.WHITE;
    private static final int COLOR_TIMER = Color.argb(200, 255, 255, 255);
    private static final int COLOR_HINT = Color.argb(100, 255, 255, 255);

    /** 停止按钮半径比例 */
    private static final float STOP_BUTTON_RADIUS_RATIO = 0.13f;
    /** 停止按钮内方块边长比 */
    private static final float STOP_INNER_SQUARE_RATIO = 0.42f;

    /** 最小柱子长度（比例） */
    private static final float MIN_BAR_LENGTH_RATIO = 0.03f;

    /**
     * The bar count fixes the array lengths made in init(), and the smoothing and drawing loops
     * index both arrays up to it.
     */
    private int barCount = DEFAULT_BAR_COUNT;
    /**
     * Holds the smoothed per-bar values read by drawRadialSpectrum, while rawMagnitudes holds the
     * latest input after resampling to barCount.
     */
    private float[] currentMagnitudes;
    private float[] rawMagnitudes;

    // 画笔
    private Paint spectrumPaint;
    private Paint bgPaint;
    private Paint buttonOuterPaint;
    private Paint buttonInnerPaint;
    private Paint timerPaint;
    private Paint hintPaint;

    /** 停止按钮触摸区域 */
    private RectF buttonTouchArea;

    /** 按钮是否被按下 */
    private boolean isPressed = false;

    /** 练习开始时间（毫秒） */
    private long practiceStartTime = 0;
    /** 更新计时的标志 */
    private volatile boolean isRunning = false;
    /** 已经过去的秒数 */
    private long elapsedSeconds = 0;
    /** 格式化计时器 */
    private String timerText = "0:00";

    /** 回调：用户点击停止 */
    private OnStopListener onStopListener;

    /**
     * Called once for each completed tap on the stop button, from onTouchEvent.
     */
    public interface OnStopListener {
        void onStop();
    }

    // ============ 构造函数 ============

    public SpectrumView(Context context) {
        super(context);
        init();
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Allocated before any updateSpectrum call, which writes into currentMagnitudes in place.
        currentMagnitudes = new float[barCount];
        rawMagnitudes = new float[barCount];

        // 按钮触摸区域
        buttonTouchArea = new RectF();

        // 频谱条画笔
        spectrumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spectrumPaint.setStyle(Paint.Style.FILL);
        spectrumPaint.setStrokeWidth(0);

        // 外环按钮画笔
        buttonOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonOuterPaint.setStyle(Paint.Style.FILL);

        // 内方块画笔
        buttonInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonInnerPaint.setStyle(Paint.Style.FILL);

        // 计时器画笔
        timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timerPaint.setColor(COLOR_TIMER);
        timerPaint.setTextSize(40);
        timerPaint.setTextAlign(Paint.Align.CENTER);

        // 提示画笔
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(COLOR_HINT);
        hintPaint.setTextSize(14);
        hintPaint.setTextAlign(Paint.Align.CENTER);

        bgPaint = new Paint();
        bgPaint.setColor(COLOR_BG);
    }

    // ============ 数据更新 ============

    /**
     * 传入频谱数据
     * @param spectrumData 各频段幅值数组
     */
    public void updateSpectrum(float[] spectrumData) {
        // Null or empty input is ignored and leaves the bars as they were.
        if (spectrumData == null || spectrumData.length == 0) return;

        // 重采样到barCount
        if (spectrumData.length != barCount) {
            // Lengths other than 48 go through nearest-index resampling; an array of equal length
            // is cloned, so later writes by the caller do not reach the bars.
            rawMagnitudes = resample(spectrumData, barCount);
        } else {
            rawMagnitudes = spectrumData.clone();
        }

        // 平滑过渡
        for (int i = 0; i < barCount; i++) {
            // With these arguments lerp returns current + (raw - current) * 0.25, so each update
            // moves a bar a quarter of the way: from 0 toward 80 it reads 20, 35, 46.25.
            currentMagnitudes[i] = lerp(
                rawMagnitudes[i],
                currentMagnitudes[i],
                SMOOTHING_FACTOR,
                currentMagnitudes[i]
            );
        }

        // postInvalidate schedules the redraw on the UI thread, whichever thread delivered the
        // spectrum.
        postInvalidate();
    }

    /**
     * Returns (target - from) * amount + base; passing the same value as from and base gives a
     * plain step toward target.
     */
    private static float lerp(float target, float from, float amount, float base) {
        return (target - from) * amount + base;
    }

    private float[] resample(float[] source, int targetSize) {
        float[] result = new float[targetSize];
        float scale = (float) source.length / targetSize;
        for (int i = 0; i < targetSize; i++) {
            // Picks the nearest source index: for 128 inputs the scale is about 2.667 and bar 47
            // reads index 125; for 16 inputs bar 47 rounds to 16, which the next line clamps to
            // 15.
            int srcIndex = Math.round(i * scale);
            srcIndex = Math.min(source.length - 1, srcIndex);
            result[i] = source[srcIndex];
        }
        return result;
    }

    // ============ 计时 ============

    public void startDisplay() {
        // Both bar arrays are cleared so a new session starts with empty bars, and the start time
        // recorded here is what the timer task measures against.
        isRunning = true;
        practiceStartTime = System.currentTimeMillis();
        Arrays.fill(currentMagnitudes, 0f);
        Arrays.fill(rawMagnitudes, 0f);
        // 开始定时刷新计时
        post(updateTimerTask);
    }

    public void stopDisplay() {
        // Clearing the flag also stops a run that is already queued, because run() checks it
        // first, while removeCallbacks drops the pending repost.
        isRunning = false;
        removeCallbacks(updateTimerTask);
        // Resets the readout to 0:00; the next startDisplay records a fresh start time.
        elapsedSeconds = 0;
        timerText = "0:00";
    }

    private Runnable updateTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) return;
            long now = System.currentTimeMillis();
            // Elapsed time is whole seconds since startDisplay: 125300 ms gives 125 s, shown as
            // 2:05.
            elapsedSeconds = (now - practiceStartTime) / 1000;
            long minutes = elapsedSeconds / 60;
            long seconds = elapsedSeconds % 60;
            timerText = String.format("%d:%02d", minutes, seconds);
            postInvalidate();
            // Reposting every 200 ms lets the seconds change within a fifth of a second of the
            // real boundary; the loop ends only when isRunning is false or stopDisplay removes it.
            postDelayed(this, 200);
        }
    };

    public void setOnStopListener(OnStopListener listener) {
        this.onStopListener = listener;
    }

    // ============ 绘制 ============

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        float cx = w / 2f;
        // The centre sits 10 px below the middle, which is why drawTimer's cy*2-20 equals the view
        // height.
        float cy = h / 2f + 10f; // 稍微偏下，给计时留空间

        // 背景
        canvas.drawRect(0, 0, w, h, bgPaint);

        // 绘制外围光环
        drawGlowRing(canvas, cx, cy);

        // 绘制环形频谱
        drawRadialSpectrum(canvas, cx, cy);

        // 绘制中心刹车按钮
        drawStopButton(canvas, cx, cy);

        // 绘制计时器
        drawTimer(canvas, cx, cy, w);
    }

    /**
     * 外围光环
     */
    private void drawGlowRing(Canvas canvas, float cx, float cy) {
        // Three faint rings sit at one, two and three quarters of the way from 1.6 times the
        // unclamped button ratio out to 0.75 of the half-size; with a half-size of 540 their radii
        // are about 185.5, 258.7 and 331.8.
        float ringRadius = Math.min(cx, cy) * STOP_BUTTON_RADIUS_RATIO * 1.6f;
        float maxRadius = Math.min(cx, cy) * 0.75f;

        // 多个同心圆环
        Paint ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.0f);

        for (int i = 0; i < 3; i++) {
            float r = ringRadius + (maxRadius - ringRadius) * (i + 1) / 4f;
            ringPaint.setColor(Color.argb(12, 100, 200, 255));
            ringPaint.setStrokeWidth(1.0f);
            canvas.drawCircle(cx, cy, r, ringPaint);
        }
    }

    /**
     * 绘制环形频谱
     */
    private void drawRadialSpectrum(Canvas canvas, float cx, float cy) {
        // Bars start at 1.4 times the unclamped button ratio and can reach 0.55 of the half-size
        // further out; each of the 48 bars covers 7.5 degrees.
        float innerRadius = Math.min(cx, cy) * STOP_BUTTON_RADIUS_RATIO * 1.4f;
        float maxLength = Math.min(cx, cy) * 0.55f;
        float angleStep = 360f / barCount;

        for (int i = 0; i < barCount; i++) {
            // 归一化到0~1
            float normalized = currentMagnitudes[i] / MAX_DB;
            // Magnitudes are divided by 80 and clamped to 0.03..1, so silence still draws a short
            // stub and anything at 80 or above gives a full-length bar.
            normalized = Math.min(1.0f, Math.max(MIN_BAR_LENGTH_RATIO, normalized));

            // 频谱条长度
            float barLength = normalized * maxLength;
            // 确保最小长度
            if (barLength < 2f) barLength = 2f;

            // 角度
            float angle = (float) Math.toRadians(i * angleStep - 90f);

            // 起点（环内圆）
            float sx = cx + (float) Math.cos(angle) * innerRadius;
            // The -90 degree offset puts bar 0 at twelve o'clock, and because screen y points
            // down, later bars run clockwise.
            float sy = cy + (float) Math.sin(angle) * innerRadius;

            // 终点（向外延伸）
            float ex = cx + (float) Math.cos(angle) * (innerRadius + barLength);
            float ey = cy + (float) Math.sin(angle) * (innerRadius + barLength);

            // 颜色（频率→颜色映射）
            int barColor;
            // Colour depends on position only: the first half runs from (0, 200, 255) toward (30,
            // 255, 55) and the second half from there toward magenta; bar 47 has ratio 0.979, t
            // about 191.7 and colour (221, 63, 246).
            float ratio = (float) i / barCount;
            if (ratio < 0.5f) {
                float t = ratio * 2;
                int r = (int)(t * 30);
                int g = (int)(200 + t * 55);
                int b = (int)(255 - t * 200);
                // Alpha runs from 161 for a stub to 220 at full length, so louder bars are more
                // opaque.
                int alpha = 160 + (int)(normalized * 60);
                barColor = Color.argb(alpha, r, g, b);
            } else {
                float t = (ratio - 0.5f) * 2 * 200;
                int r = (int)(30 + t);
                int g = (int)(255 - t);
                int b = (int)(55 + t);
                int alpha = 160 + (int)(normalized * 60);
                barColor = Color.argb(alpha, r, g, b);
            }

            spectrumPaint.setColor(barColor);

            // 线宽随音量变粗
            float lineWidth = 2.5f + normalized * 2.5f;
            
            // 使用 Path 来实现可以调宽度的粗效果
            float perpX = (float) Math.sin(angle) * lineWidth / 2;
            // (sin, -cos) is perpendicular to the bar direction (cos, sin), so the four points
            // form a rectangle lineWidth wide, between 2.5 and 5 px.
            float perpY = (float) -Math.cos(angle) * lineWidth / 2;
            
            Path path = new Path();
            path.moveTo(sx + perpX, sy + perpY);
            path.lineTo(ex + perpX, ey + perpY);
            path.lineTo(ex - perpX, ey - perpY);
            path.lineTo(sx - perpX, sy - perpY);
            path.close();
            canvas.drawPath(path, spectrumPaint);
            
            // 在末端画圆帽
            if (normalized > 0.3f) {
                // This alpha change lasts only until setColor at the start of the next bar; caps
                // appear only above 30% length, with a radius of 1.5 to 3 px.
                spectrumPaint.setAlpha(200);
                canvas.drawCircle(ex, ey, 1.5f + normalized * 1.5f, spectrumPaint);
            }
        }
    }

    /**
     * 绘制中心红色刹车按钮
     */
    private void drawStopButton(Canvas canvas, float cx, float cy) {
        // 按钮半径
        float minSide = Math.min(cx, cy);
        float radius = minSide * STOP_BUTTON_RADIUS_RATIO;
        // The button radius is 0.13 of the half-size clamped to 45..100 px; for a 1080x1920 view
        // the half-size is 540 and the radius is 70.2.
        radius = Math.max(radius, 45f); // 最小尺寸
        // The hit area set below is a square 20 px beyond the radius on each side and is rebuilt
        // on every draw, so taps can only register after the first draw.
        radius = Math.min(radius, 100f); // 最大尺寸

        // 触摸区域（比按钮大一点）
        buttonTouchArea.set(cx - radius - 20f, cy - radius - 20f, cx + radius + 20f, cy + radius + 20f);

        // 外圈红色光晕
        Paint glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(Color.argb(40, 255, 60, 60));
        glowPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius + 8, glowPaint);

        // 实心红色圆
        buttonOuterPaint.setColor(isPressed ? COLOR_BUTTON_PRESSED : COLOR_BUTTON_OUTER);
        // The pressed state from onTouchEvent only darkens the fill; the redraw itself is
        // requested there.
        canvas.drawCircle(cx, cy, radius, buttonOuterPaint);

        // 内圆淡色高光
        Paint highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.argb(60, 255, 255, 255));
        highlightPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx - radius * 0.2f, cy - radius * 0.2f, radius * 0.35f, highlightPaint);

        // 停止标志（白色方块）
        float squareSize = radius * STOP_INNER_SQUARE_RATIO;
        buttonInnerPaint.setColor(COLOR_BUTTON_INNER);
        // The white square is 0.42 times the radius with 4 px corners, about 29.5 px for a radius
        // of 70.2.
        RectF squareRect = new RectF(cx - squareSize / 2, cy - squareSize / 2, cx + squareSize / 2, cy + squareSize / 2);
        canvas.drawRoundRect(squareRect, 4f, 4f, buttonInnerPaint);
    }

    /**
     * 绘制计时器
     */
    private void drawTimer(Canvas canvas, float cx, float cy, int screenWidth) {
        // 主计时器
        timerPaint.setColor(COLOR_TIMER);
        timerPaint.setTextSize(48);
        // The timer baseline stays 55 px from the top at any view size; size 48 replaces the 40
        // set in init().
        canvas.drawText(timerText, cx, 55, timerPaint);

        // 底部操作提示
        hintPaint.setAlpha(80);
        // setAlpha(80) above replaces the alpha of 100 from COLOR_HINT, and the baseline cy*2-20
        // equals the view height because cy is h/2+10.
        canvas.drawText("点击中心红色按钮结束", cx, cy * 2 - 20, hintPaint);
    }

    // ============ 触摸事件 ============

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches that start outside the hit area return false, so this view gets no
                // further events for that gesture.
                if (buttonTouchArea.contains(x, y)) {
                    isPressed = true;
                    postInvalidate();
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                // The listener fires only if the press began in the hit area and the finger lifts
                // while still inside it.
                if (isPressed && buttonTouchArea.contains(x, y)) {
                    isPressed = false;
                    postInvalidate();
                    if (onStopListener != null) {
                        onStopListener.onStop();
                    }
                    return true;
                }
                // A lift elsewhere only clears the press, and the gesture is still consumed.
                isPressed = false;
                postInvalidate();
                return true;

            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                postInvalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // 如果移出按钮区域，取消按下
                if (!buttonTouchArea.contains(x, y)) {
                    isPressed = false;
                    postInvalidate();
                }
                return true;
        }

        // Actions not listed above go to the default View handling.
        return super.onTouchEvent(event);
    }
}
