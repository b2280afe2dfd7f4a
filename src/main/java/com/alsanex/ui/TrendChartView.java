/*
 * Draws a dark line chart of practice scores, one coloured line for each of five dimensions on a
 * fixed 0–100 vertical scale, with one x position per session. setData and setDataPoints both
 * build a fresh DataPoint list, keep at most its last 20 entries, swap it into the volatile field
 * in one write and call postInvalidate. onDraw reads that field once, draws the grid and y labels,
 * then the thinned date labels, one path per dimension and a three-column legend under the plot. A
 * single point is drawn as one centred column of dots instead of lines.
 */
package com.alsanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 5 维度练习趋势折线图（深色主题）。
 */
public class TrendChartView extends View {

    /**
     * One x position on the chart; values[d] is read by index d, so position d lines up with
     * dimensionNames[d] and lineColors[d].
     */
    public static class DataPoint {
        long timestamp;
        float[] values;
        String label;

        public DataPoint(long timestamp, float d0, float d1, float d2, float d3, float d4) {
            this.timestamp = timestamp;
            this.values = new float[]{d0, d1, d2, d3, d4};
            // The label holds month and day without leading zeros in the default locale and is
            // formatted once here, not on every draw.
            this.label = new SimpleDateFormat("M/d", Locale.getDefault()).format(new Date(timestamp));
        }
    }

    private Paint bgPaint, gridPaint, textPaint, linePaint, dotPaint, legendPaint;
    /**
     * Setters replace the whole list instead of changing it in place, so a list that onDraw has
     * already read stays unchanged while it is drawn.
     */
    private volatile List<DataPoint> data = new ArrayList<>();
    private float paddingLeft, paddingRight, paddingTop, paddingBottom;
    private float density;

    /**
     * The chart always draws exactly five dimensions, so this array and lineColors must both keep
     * five entries in the same order.
     */
    private final String[] dimensionNames = {"音名准确", "音准度", "节奏准确", "速度稳定", "表现力"};
    private final int[] lineColors = {
            UiColors.SUCCESS,
            UiColors.INFO,
            UiColors.AMBER,
            UiColors.PURPLE_ACCENT,
            UiColors.DEEP_ORANGE
    };

    public TrendChartView(Context context) { super(context); init(); }
    public TrendChartView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    /**
     * Margins are given in dp and scaled by density, so at density 2 the left margin for the y
     * labels is 100 px; the 50 dp bottom margin holds the date labels at 16 dp and the legend from
     * 30 dp below the plot.
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        paddingLeft = 50 * density;
        paddingRight = 20 * density;
        paddingTop = 30 * density;
        paddingBottom = 50 * density;

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFF1E1E1E);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(UiColors.NEAR_BLACK);
        gridPaint.setStrokeWidth(1);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(11 * density);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(6 * density);

        legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setTextSize(10 * density);
    }

    /**
     * Each timestamps entry is an array whose first element is the time. The two lists are paired
     * by index, and extra entries in the longer list are ignored.
     */
    public void setData(List<long[]> timestamps, List<float[]> values) {
        List<DataPoint> data = new ArrayList<>();
        int len = Math.min(timestamps.size(), values.size());
        for (int i = 0; i < len; i++) {
            // A null or empty timestamp array falls back to the current time, so that point is
            // labelled with today's date.
            long ts = timestamps.get(i) != null && timestamps.get(i).length > 0 ? timestamps.get(i)[0] : System.currentTimeMillis();
            float[] v = values.get(i);
            // Missing dimensions are filled with 0, so {80, 60} becomes 80, 60, 0, 0, 0.
            data.add(new DataPoint(ts, v.length > 0 ? v[0] : 0, v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0,
                    v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0));
        }
        // Only the last 20 points in list order are kept, so callers must pass them oldest first.
        // After this, data holds a copy of those points.
        if (data.size() > 20) data = new ArrayList<>(data.subList(data.size() - 20, data.size()));
        // The new list is published in a single assignment, and postInvalidate lets this run off
        // the UI thread.
        this.data = data;
        postInvalidate();
    }

    /** 设置数据点列表 */
    public void setDataPoints(List<PracticesDataPoint> points) {
        // The same rules as setData apply: the input must be oldest first, and only its last 20
        // points are kept.
        List<DataPoint> data = new ArrayList<>();
        for (PracticesDataPoint p : points) {
            data.add(new DataPoint(p.timestamp, p.dim0, p.dim1, p.dim2, p.dim3, p.dim4));
        }
        if (data.size() > 20) data = new ArrayList<>(data.subList(data.size() - 20, data.size()));
        this.data = data;
        postInvalidate();
    }

    /**
     * dim0 to dim4 map in order to the five dimensions and are expected on the same 0–100 scale as
     * the grid.
     */
    public static class PracticesDataPoint {
        public long timestamp;
        public float dim0, dim1, dim2, dim3, dim4;
        public PracticesDataPoint(long ts, float d0, float d1, float d2, float d3, float d4) {
            this.timestamp = ts;
            this.dim0 = d0; this.dim1 = d1; this.dim2 = d2; this.dim3 = d3; this.dim4 = d4;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The field is read once so that the whole draw uses one list even if a setter replaces it
        // meanwhile.
        List<DataPoint> data = this.data;
        float w = getWidth(), h = getHeight();
        // Before layout the size is zero, and an empty list draws nothing at all, not even the
        // background.
        if (w <= 0 || h <= 0) return;
        if (data.isEmpty()) return;

        canvas.drawColor(0xFF1E1E1E);
        // A value v maps to y = b - v / 100 * ch, so 0 sits on the bottom edge b and 100 on the
        // top edge t.
        float l = paddingLeft, r = w - paddingRight, t = paddingTop, b = h - paddingBottom;
        float cw = r - l, ch = b - t;

        // 网格
        for (int i = 0; i <= 5; i++) {
            // Six lines split the plot into five bands; for i = 3 the label is 3 * 100 / 5 = 60,
            // drawn at b - 3ch/5.
            float y = b - i * ch / 5;
            canvas.drawLine(l, y, r, y, gridPaint);
            int val = i * 100 / 5;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Labels are right-aligned 8 dp left of the plot and shifted 4 dp down to sit roughly
            // centred on their line.
            canvas.drawText(String.valueOf(val), l - 8 * density, y + 4 * density, textPaint);
        }

        int n = data.size();
        // Only n == 1 can reach this branch because an empty list returned earlier; it also avoids
        // the division by n - 1 below.
        if (n <= 1) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(data.get(0).label, l + cw / 2, b + 16 * density, textPaint);
            for (int d = 0; d < 5; d++) {
                float val = data.get(0).values[d];
                float y = b - val / 100 * ch;
                linePaint.setColor(lineColors[d]);
                dotPaint.setColor(lineColors[d]);
                canvas.drawCircle(l + cw / 2, y, 5 * density, dotPaint);
            }
            drawLegend(canvas, l, b + 30 * density, cw);
            return;
        }

        // The first point sits on the left edge l and the last on the right edge r.
        float stepX = cw / (n - 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float x = l + i * stepX;
            // Labels are thinned to every max(1, n / 6)-th point plus the last; for n = 20 the
            // step is 3, giving indices 0, 3, 6, 9, 12, 15, 18 and 19, while for n = 5 the step is
            // 1 and every point is labelled.
            if (i % Math.max(1, n / 6) == 0 || i == n - 1) {
                canvas.drawText(data.get(i).label, x, b + 16 * density, textPaint);
            }
        }

        for (int d = 0; d < 5; d++) {
            linePaint.setColor(lineColors[d]);
            dotPaint.setColor(lineColors[d]);
            // Each dimension gets its own path, and later dimensions are drawn over earlier ones
            // where they overlap.
            Path path = new Path();
            boolean first = true;
            for (int i = 0; i < n; i++) {
                float x = l + i * stepX;
                float val = data.get(i).values[d];
                float y = b - val / 100 * ch;
                // Out-of-range values are clamped to the plot box, so a score of 120 is drawn on
                // the top edge t and -5 on the bottom edge b.
                y = Math.max(t, Math.min(b, y));
                if (first) { path.moveTo(x, y); first = false; }
                else path.lineTo(x, y);
                // Dots are drawn only for up to 15 points, so a dense chart is shown as bare
                // lines.
                if (n <= 15) {
                    canvas.drawCircle(x, y, 4 * density, dotPaint);
                }
            }
            canvas.drawPath(path, linePaint);
        }

        drawLegend(canvas, l, b + 30 * density, cw);
    }

    /**
     * Entry i goes to column i % 3 and row i / 3, with rows 22 dp apart; entry 4 therefore lands
     * in column 1 of the second row. Each entry is a colour dot followed by the dimension name 16
     * dp to its right.
     */
    private void drawLegend(Canvas canvas, float startX, float startY, float avail) {
        int cols = 3;
        int rows = (int) Math.ceil(5.0f / cols);
        float colW = avail / cols;
        for (int i = 0; i < 5; i++) {
            int col = i % cols, row = i / cols;
            float x = startX + col * colW;
            float y = startY + row * 22 * density;
            legendPaint.setColor(lineColors[i]);
            canvas.drawCircle(x + 6 * density, y + 6 * density, 5 * density, legendPaint);
            legendPaint.setColor(UiColors.GRAY_LIGHT);
            canvas.drawText(dimensionNames[i], x + 16 * density, y + 11 * density, legendPaint);
        }
    }
}
