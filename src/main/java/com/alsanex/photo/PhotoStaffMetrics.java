/*
 * Estimates staff-line spacing and the number of staves from a grayscale page by finding long
 * horizontal runs of dark pixels in each row. measure marks rows whose longest dark run is long
 * enough and merges adjacent marked rows into bands. The median of the small band-to-band
 * distances becomes the interline. It then counts groups of at least three bands separated by gaps
 * larger than 1.8 interlines. When an early check fails, the fresh Metrics keeps its defaults (-1
 * interline, zero counts), which reads as unknown.
 */
package com.alsanex.photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用「行内连续黑像素」统计估出五线谱行距与谱表组数（不做 Hough）。
 */
public final class PhotoStaffMetrics {
    private PhotoStaffMetrics() {}

    public static final class Metrics {
        /** 估计的五线谱行距（像素）。-1 = 未估出。 */
        public int interlinePx = -1;
        /** 谱表组数（至少 3 条线的线束组）。 */
        public int staffCount = 0;
        /** 同 staffCount：按大间距切开的线束组数。 */
        public int systemRows = 0;
        /** 判为谱线的像素行数。 */
        public int lineRows = 0;
        /** true = 估出了行距但 &lt; minInterlinePx。 */
        public boolean tooFar = false;

        public boolean known() {
            return interlinePx > 0;
        }
    }

    private static final int INK = 128;
    public static final int MIN_INTERLINE_PX = 10;
    private static final int MIN_RUN_ABS = 24;
    private static final float MIN_RUN_RATIO = 0.25f;
    /** 相邻线束中心距超过行距的此倍数即视为换组。 */
    private static final float STAFF_GAP_FACTOR = 1.8f;

    public static Metrics measure(int[] gray, int w, int h) {
        return measure(gray, w, h, MIN_INTERLINE_PX);
    }

    /**
     * @param minInterlinePx 行距低于此值时置 {@link Metrics#tooFar}；三参数形用 {@link #MIN_INTERLINE_PX}。
     */
    public static Metrics measure(int[] gray, int w, int h, int minInterlinePx) {
        Metrics m = new Metrics();
        if (gray == null || w <= 0 || h <= 0 || gray.length < w * h) return m;
        // A staff line needs a dark run of a quarter of the width, at least 24 px, so a 2000 px
        // wide page needs 500. Values below 128 count as ink and are compared without masking.
        int minRun = Math.max(MIN_RUN_ABS, (int) (w * MIN_RUN_RATIO));
        boolean[] rowIsStaff = new boolean[h];
        int lineRows = 0;
        for (int y = 0; y < h; y++) {
            int base = y * w, run = 0, best = 0;
            for (int x = 0; x < w; x++) {
                if (gray[base + x] < INK) {
                    run++;
                    if (run > best) best = run;
                } else run = 0;
            }
            if (best >= minRun) {
                rowIsStaff[y] = true;
                lineRows++;
            }
        }
        m.lineRows = lineRows;
        if (lineRows < 5) return m; // 一条水平线都凑不齐 → 基本不是五线谱

        // 把连续谱线行聚成「线束」，取每束中心行号。
        List<Integer> bandCenter = new ArrayList<>();
        int y = 0;
        while (y < h) {
            if (!rowIsStaff[y]) {
                y++;
                continue;
            }
            int s = y;
            while (y + 1 < h && rowIsStaff[y + 1]) y++;
            // A thick line spans several rows but yields one integer-averaged center, so rows
            // 40..43 give 41.
            bandCenter.add((s + y) / 2);
            y++;
        }
        if (bandCenter.size() < 5) return m; // 线束太少，不足以定出一个五线组

        // 相邻线束的中心距 = 该对线束处的行距采样。
        List<Integer> sp = new ArrayList<>();
        for (int i = 1; i < bandCenter.size(); i++) {
            int d = bandCenter.get(i) - bandCenter.get(i - 1);
            if (d >= 3) sp.add(d); // 过滤重叠/毛刺
        }
        if (sp.size() < 4) return m; // 样本不足以判行距
        // 行距 ≈ 最小中心距（组内相邻线）。再过滤到 ≤1.5× 最小值，剔除跨组大间距。
        int minSp = Integer.MAX_VALUE;
        for (int d : sp) minSp = Math.min(minSp, d);
        if (minSp == Integer.MAX_VALUE) return m;
        List<Integer> interline = new ArrayList<>();
        for (int d : sp) {
            // Example: spacings 20, 21, 20, 22, 80, 20 give min 20 and cutoff 30, so 80 is
            // dropped. The sorted rest, 20, 20, 20, 21, 22, has its median 20 at index size/2.
            if (d <= Math.round(minSp * 1.5f)) interline.add(d);
        }
        if (interline.isEmpty()) return m;
        Collections.sort(interline);
        int inter = interline.get(interline.size() / 2);
        m.interlinePx = inter;

        // 谱表组数：相邻线束中心距 > STAFF_GAP_FACTOR×行距 即换组，至少 3 条线的组才计数。
        int groupLines = 1;
        int groups = 0;
        for (int i = 1; i < bandCenter.size(); i++) {
            // Uses every band gap, including those under 3 px that were left out of the samples.
            // With an interline of 20, any gap above 36 starts a new group, and a group of fewer
            // than 3 bands is not counted.
            if (bandCenter.get(i) - bandCenter.get(i - 1) > inter * STAFF_GAP_FACTOR) {
                if (groupLines >= 3) groups++;
                groupLines = 1;
            } else {
                groupLines++;
            }
        }
        if (groupLines >= 3) groups++; // 最后一组
        m.staffCount = groups;
        m.systemRows = groups;
        // Set when the median spacing falls below the threshold, which is 10 px in the
        // three-argument form.
        m.tooFar = inter < minInterlinePx;
        return m;
    }
}
