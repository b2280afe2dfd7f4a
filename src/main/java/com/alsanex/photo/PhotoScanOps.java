package com.alsanex.photo;

import java.util.Arrays;

/**
 * Pure-Java image/geometry operations for the single-photo scan flow.
 * <p>
 * All quads are flat {@code double[8]} TL, TR, BR, BL {@code {x0, y0, x1, y1,
 * x2, y2, x3, y3}}.
 */
public final class PhotoScanOps {

    private PhotoScanOps() {
    }

    // ---- tunable constants ---------------------------------------------------

    public static final float INK_CROP_MARGIN_RATIO = 0.02f;
    public static final int QUAD_TARGET_MIN_SIDE = 64;
    /** Default inset ratio for a full-frame quad. */
    public static final double DEFAULT_INSET_RATIO = 0.1;
    /** Reject a quad whose width/height ratio exceeds this. */
    public static final double MAX_QUAD_ASPECT = 20.0;
    /** Reject a quad whose area is below this fraction of the full image. */
    public static final double MIN_QUAD_AREA_RATIO = 0.02;
    /** Reject a quad whose shortest side is under this many pixels. */
    public static final double MIN_QUAD_SIDE_PX = 24;
    /** Brightness slider range. */
    public static final int BRIGHTNESS_MIN = -100;
    public static final int BRIGHTNESS_MAX = 100;
    /** Contrast slider range. */
    public static final float CONTRAST_MIN = 0.5f;
    public static final float CONTRAST_MAX = 2.0f;
    public static final int INK_LEVEL = 150;

    // ---- self-contained perspective math -------------------------------------

    /**
     * Solve the projective transform that maps src points (4) -> dst points (4).
     * Inputs are flat {@code {x0, y0, ..., x3, y3}} double arrays. Returns the
     * 3x3 homography as a flat double[9] {@code {a, b, c, d, e, f, g, h, 1}}
     * such that
     * {@code [x']   [a b c][x]
     *  [y']  = [d e f][y]
     *  [w ]   [g h 1][1]}
     * or null when the four points are degenerate (collinear / coincident).
     */
    public static double[] solveHomography(double[] src, double[] dst) {
        if (src == null || dst == null || src.length < 8 || dst.length < 8) {
            return null;
        }
        // Gauss-Jordan on the 8x9 augmented system. Each point pair gives two rows from x' = (a*sx
        // + b*sy + c) / (g*sx + h*sy + 1), with the denominator multiplied out, so the unknowns
        // stay linear.
        double[][] m = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double sx = src[2 * i];
            double sy = src[2 * i + 1];
            double dx = dst[2 * i];
            double dy = dst[2 * i + 1];
            m[2 * i] = new double[]{
                    sx, sy, 1, 0, 0, 0, -dx * sx, -dx * sy, dx
            };
            m[2 * i + 1] = new double[]{
                    0, 0, 0, sx, sy, 1, -dy * sx, -dy * sy, dy
            };
        }
        // Partial pivoting picks the row with the largest entry in column i, which limits
        // round-off. A best pivot under 1e-9 means no row can fix this column, so the points are
        // treated as degenerate.
        for (int i = 0; i < 8; i++) {
            int pivot = i;
            for (int r = i + 1; r < 8; r++) {
                if (Math.abs(m[r][i]) > Math.abs(m[pivot][i])) {
                    pivot = r;
                }
            }
            if (Math.abs(m[pivot][i]) < 1e-9) {
                return null;
            }
            double[] tmp = m[i];
            m[i] = m[pivot];
            m[pivot] = tmp;
            for (int r = 0; r < 8; r++) {
                if (r == i) {
                    continue;
                }
                double factor = m[r][i] / m[i][i];
                if (factor == 0) {
                    continue;
                }
                // Columns left of i are already zero in every other row, so elimination can start
                // at column i.
                for (int c = i; c < 9; c++) {
                    m[r][c] -= factor * m[i][c];
                }
            }
        }
        double[] h = new double[9];
        for (int i = 0; i < 8; i++) {
            h[i] = m[i][8] / m[i][i];
        }
        // The ninth entry is fixed at 1 because a homography is only defined up to scale, which
        // leaves eight unknowns for eight equations.
        h[8] = 1.0;
        // Reject non-finite results (degenerate / collinear points would blow
        // these up).
        for (double v : h) {
            if (!isFinite(v)) {
                return null;
            }
        }
        return h;
    }

    private static boolean isFinite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }

    /**
     * Apply a flat double[9] homography to a point. Returns null when the result
     * is degenerate (w ≈ 0).
     */
    public static double[] applyHomography(double[] h, double px, double py) {
        if (h == null || h.length < 9) {
            return null;
        }
        double w = h[6] * px + h[7] * py + h[8];
        // A w near zero sends the point to infinity (the horizon line), so there is no finite
        // image point to return.
        if (Math.abs(w) < 1e-12) {
            return null;
        }
        return new double[]{
                (h[0] * px + h[1] * py + h[2]) / w,
                (h[3] * px + h[4] * py + h[5]) / w
        };
    }

    /**
     * Order 4 unordered corners into the canonical TL, TR, BR, BL
     * {@code {x0, y0, x1, y1, x2, y2, x3, y3}} layout. Tries the two plausible
     * orderings (sum/diff and angle) and returns the first that yields a
     * non-degenerate, simple quad. Returns null when no ordering works.
     */
    public static double[] orderQuad(double[] xs) {
        if (xs == null || xs.length < 8) {
            return null;
        }
        double[] pts = new double[8];
        System.arraycopy(xs, 0, pts, 0, 8);
        if (!allFinite(pts)) {
            return null;
        }
        double[] out = bySumDiff(pts);
        if (out != null && isConvexSimple(out)) {
            return out;
        }
        out = byAngle(pts);
        if (out != null && isConvexSimple(out)) {
            return out;
        }
        return null;
    }

    /** Standard TL/TR/BR/BL via coordinate sums + differences, as flat {x0,y0,...}. */
    private static double[] bySumDiff(double[] pts) {
        int tl = 0, tr = 0, br = 0, bl = 0;
        double minSum = Double.MAX_VALUE, maxSum = -Double.MAX_VALUE;
        double maxDiff = -Double.MAX_VALUE, minDiff = Double.MAX_VALUE;
        // Image y grows downward. TL has the smallest x+y, BR the largest x+y, TR the largest x-y
        // and BL the smallest. Strict comparisons keep the first index on ties, which can make two
        // corners equal.
        for (int i = 0; i < 4; i++) {
            double sum = pts[2 * i] + pts[2 * i + 1];
            double diff = pts[2 * i] - pts[2 * i + 1];
            if (sum < minSum) { minSum = sum; tl = i; }
            if (sum > maxSum) { maxSum = sum; br = i; }
            if (diff > maxDiff) { maxDiff = diff; tr = i; }
            if (diff < minDiff) { minDiff = diff; bl = i; }
        }
        // All four extremes must be distinct, else the layout is degenerate.
        if (tl == tr || tl == br || tl == bl || tr == br || tr == bl || br == bl) {
            return null;
        }
        double[] out = new double[8];
        out[0] = pts[2 * tl]; out[1] = pts[2 * tl + 1];
        out[2] = pts[2 * tr]; out[3] = pts[2 * tr + 1];
        out[4] = pts[2 * br]; out[5] = pts[2 * br + 1];
        out[6] = pts[2 * bl]; out[7] = pts[2 * bl + 1];
        return out;
    }

    /** Angle-sort around the centroid, then rotate so the smallest x+y is first. */
    private static double[] byAngle(double[] pts) {
        double cx = 0, cy = 0;
        for (int i = 0; i < 4; i++) {
            cx += pts[2 * i];
            cy += pts[2 * i + 1];
        }
        cx /= 4;
        cy /= 4;
        final double fcx = cx;
        final double fcy = cy;
        Integer[] order = {0, 1, 2, 3};
        // With y pointing down, ascending atan2 order walks the corners clockwise on screen.
        // Starting at the smallest x+y then gives TL, TR, BR, BL.
        Arrays.sort(order, (a, b) -> {
            double aa = Math.atan2(pts[2 * a + 1] - fcy, pts[2 * a] - fcx);
            double bb = Math.atan2(pts[2 * b + 1] - fcy, pts[2 * b] - fcx);
            return Double.compare(aa, bb);
        });
        int start = 0;
        double minSum = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double sum = pts[2 * order[i]] + pts[2 * order[i] + 1];
            if (sum < minSum) {
                minSum = sum;
                start = i;
            }
        }
        double[] out = new double[8];
        for (int i = 0; i < 4; i++) {
            int idx = order[(start + i) % 4];
            out[2 * i] = pts[2 * idx];
            out[2 * i + 1] = pts[2 * idx + 1];
        }
        return out;
    }

    /** True if consecutive edges turn the same direction (no self-intersection). */
    public static boolean isConvexSimple(double[] q) {
        if (q == null || q.length < 8) {
            return false;
        }
        double sign = 0;
        for (int i = 0; i < 4; i++) {
            double x0 = q[2 * i], y0 = q[2 * i + 1];
            double x1 = q[2 * ((i + 1) % 4)], y1 = q[2 * ((i + 1) % 4) + 1];
            double x2 = q[2 * ((i + 2) % 4)], y2 = q[2 * ((i + 2) % 4) + 1];
            double cross = (x1 - x0) * (y2 - y1) - (y1 - y0) * (x2 - x1);
            // A near-zero cross product means three consecutive corners are collinear. The 1e-9
            // limit is in squared pixels, not relative to the quad's size.
            if (Math.abs(cross) < 1e-9) {
                return false;
            }
            // Either winding is accepted, as long as all four turns agree.
            double s = cross > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    /** Shoelace area of the polygon. */
    public static double polygonArea(double[] q) {
        if (q == null || q.length < 8) {
            return 0;
        }
        double a = 0;
        for (int i = 0; i < 4; i++) {
            double x0 = q[2 * i], y0 = q[2 * i + 1];
            double x1 = q[2 * ((i + 1) % 4)], y1 = q[2 * ((i + 1) % 4) + 1];
            a += x0 * y1 - x1 * y0;
        }
        // The result is the enclosed area only when the vertices are in ordered, non-crossing
        // order, as produced by orderQuad.
        return Math.abs(a) / 2.0;
    }

    /** True when all eight coordinates are finite. */
    private static boolean allFinite(double[] pts) {
        for (int i = 0; i < 8; i++) {
            if (!isFinite(pts[i])) {
                return false;
            }
        }
        return true;
    }

    // ---- quad policy ----------------------------------------------------------

    /**
     * True when the detected quad is usable for a crop: orderable, every side
     * long enough, a sane aspect ratio and a large enough share of the image.
     */
    public static boolean isUsableQuad(double[] xs, int width, int height) {
        double[] ordered = orderQuad(xs);
        if (ordered == null) {
            return false;
        }
        // shortest side >= MIN_QUAD_SIDE_PX
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double x0 = ordered[2 * i], y0 = ordered[2 * i + 1];
            double x1 = ordered[2 * ((i + 1) % 4)], y1 = ordered[2 * ((i + 1) % 4) + 1];
            shortest = Math.min(shortest, Math.hypot(x1 - x0, y1 - y0));
        }
        if (shortest < MIN_QUAD_SIDE_PX) {
            return false;
        }
        // The aspect ratio uses the same rounded side maxima as the output size, so it matches the
        // shape that would be produced. ts[1] is never below 1.
        int[] ts = quadTargetSize(ordered);
        double aspect;
        if (ts[1] > 0) {
            aspect = (double) ts[0] / ts[1];
        } else {
            aspect = Double.MAX_VALUE;
        }
        if (aspect > MAX_QUAD_ASPECT || aspect < 1.0 / MAX_QUAD_ASPECT) {
            return false;
        }
        // The area share is checked only when the image size is known. For example, a 1000x800
        // image needs at least 16000 px².
        if (width > 0 && height > 0) {
            if (polygonArea(ordered) < MIN_QUAD_AREA_RATIO * width * height) {
                return false;
            }
        }
        return true;
    }

    /**
     * Full-frame quad with a percentage inset, in {@code {x0, y0, x1, y1, x2, y2,
     * x3, y3}} order (TL, TR, BR, BL).
     */
    public static double[] insetRectQuad(int width, int height, double insetRatio) {
        double r = insetRatio;
        if (r < 0) {
            r = 0;
        }
        // Capping the inset at 0.45 keeps each inset under half the side. With width 100 and r
        // 0.1, the quad spans x 10..89.
        if (r > 0.45) {
            r = 0.45;
        }
        double x1 = width * r;
        double y1 = height * r;
        double x2 = width - 1 - width * r;
        double y2 = height - 1 - height * r;
        // On images too small for the inset, such as width 1, the inset would cross itself. The
        // quad then falls back to the full extent on that axis.
        if (x2 <= x1) {
            x1 = 0;
            x2 = Math.max(0, width - 1);
        }
        if (y2 <= y1) {
            y1 = 0;
            y2 = Math.max(0, height - 1);
        }
        return new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
    }

    /**
     * Axis-aligned rectangle quad in {@code {x0, y0, x1, y1, x2, y2, x3, y3}} order.
     */
    public static double[] rectQuad(double left, double top, double right, double bottom) {
        return new double[]{left, top, right, top, right, bottom, left, bottom};
    }

    /**
     * Target output size {@code {w, h}} for an ordered quad: the rounded max of
     * the opposing side lengths.
     */
    public static int[] quadTargetSize(double[] xs) {
        return quadTargetSize(xs, Integer.MAX_VALUE);
    }

    /**
     * Target output size {@code {w, h}} for an ordered quad: the rounded max of
     * the opposing side lengths, capped so neither dimension exceeds {@code maxSide}
     * while preserving the quad's aspect.
     * Pass {@code Integer.MAX_VALUE} (or a non-positive value) for an uncapped size.
     */
    public static int[] quadTargetSize(double[] xs, int maxSide) {
        if (xs == null || xs.length < 8) {
            return new int[]{0, 0};
        }
        double top = Math.hypot(xs[2] - xs[0], xs[3] - xs[1]);
        double bottom = Math.hypot(xs[6] - xs[4], xs[7] - xs[5]);
        double left = Math.hypot(xs[6] - xs[0], xs[7] - xs[1]);
        double right = Math.hypot(xs[4] - xs[2], xs[5] - xs[3]);
        // Using the longer of each pair of opposite sides avoids losing resolution on the far
        // edge. With top 300 and bottom 310, w is 310.
        int w = (int) Math.round(Math.max(top, bottom));
        int h = (int) Math.round(Math.max(left, right));
        if (w < 1) {
            w = 1;
        }
        if (h < 1) {
            h = 1;
        }
        if (maxSide <= 0 || maxSide == Integer.MAX_VALUE) {
            return new int[]{w, h};
        }
        int longSide = Math.max(w, h);
        // The scale keeps the aspect ratio. For example, 3000x2000 with maxSide 1500 becomes
        // 1500x1000.
        if (longSide > maxSide) {
            double scale = (double) maxSide / longSide;
            w = Math.max(1, (int) Math.round(w * scale));
            h = Math.max(1, (int) Math.round(h * scale));
        }
        return new int[]{w, h};
    }

    // ---- histogram + photocopy --------------------------------------------

    /** Integer luminance in 0..255 (integer approximation of Rec.601). */
    public static int luma(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        // The weights add up to 1000, so pure white maps to exactly 255. Integer division rounds
        // down.
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /**
     * Otsu's threshold over the 256-bin histogram of the given luminance values.
     * Maximises between-class variance to split ink (low luminance) from paper
     * (high luminance). Returns a level in 1..255, or -1 when the distribution is
     * degenerate (uniform / single-tone / empty) so the caller falls back to a
     * fixed level.
     */
    public static int otsuThreshold(int[] luma, int length) {
        if (luma == null || length <= 0) {
            return -1;
        }
        long[] hist = new long[256];
        // Only the first min(length, luma.length) values are counted, and values outside 0..255
        // are clamped into the end bins.
        int n = Math.min(length, luma.length);
        for (int i = 0; i < n; i++) {
            int v = luma[i];
            if (v < 0) {
                v = 0;
            } else if (v > 255) {
                v = 255;
            }
            hist[v]++;
        }
        long total = n;
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * hist[i];
        }
        double bestVar = -1;
        int bestT = -1;
        long sum0 = 0;
        long w0 = 0;
        for (int t = 0; t < 256; t++) {
            w0 += hist[t];
            // Leading empty bins leave class 0 empty, so there is no mean to compare yet. Once w1
            // hits 0, every later t also has an empty class 1, so the loop can stop.
            if (w0 == 0) {
                continue;
            }
            long w1 = total - w0;
            if (w1 == 0) {
                break;
            }
            sum0 += (long) t * hist[t];
            double mean0 = (double) sum0 / w0;
            double mean1 = (double) (sumAll - sum0) / w1;
            // The product is not divided by total squared. That scaling is the same for every t,
            // so the argmax does not change.
            double varBetween = (double) w0 * w1 * (mean0 - mean1) * (mean0 - mean1);
            if (varBetween > bestVar) {
                bestVar = varBetween;
                bestT = t;
            }
        }
        // A single-tone input breaks out at its only bin before any variance is recorded, so
        // bestVar stays -1 and -1 is returned.
        if (bestVar <= 0) {
            return -1;
        }
        // Class 0 holds luma <= bestT, and applyBinaryArgb treats "luma < threshold" as dark.
        // Returning bestT + 1 makes exactly class 0 dark: bestT 120 gives level 121, and luma 120
        // counts as ink.
        int level = bestT + 1;
        return clamp(level, 1, 255);
    }

    // ---- ink / threshold ----------------------------------------------------

    /**
     * Bounding box of all values below {@code threshold}, widened by a margin and
     * returned as a rectangle quad. Returns null when no ink is found.
     */
    public static double[] detectInkQuad(int[] bufThresh, int bw, int bh,
            int threshold, float marginRatio) {
        if (bufThresh == null || bw <= 0 || bh <= 0 || bufThresh.length < bw * bh) {
            return null;
        }
        int minX = bw, minY = bh, maxX = -1, maxY = -1;
        for (int y = 0; y < bh; y++) {
            int row = y * bw;
            for (int x = 0; x < bw; x++) {
                int v = bufThresh[row + x];
                // "ink" = a value below the threshold
                if (v < threshold) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // A non-strict test also rejects ink confined to a single row or column, not just the case
        // with no ink.
        if (maxX <= minX || maxY <= minY) {
            return null;
        }
        // The margin is a fraction of the longer side plus 4 pixels. For example, 1000x800 at 0.02
        // gives 24 px, clipped to the buffer edges.
        int margin = (int) (Math.max(bw, bh) * marginRatio) + 4;
        int l = Math.max(0, minX - margin);
        int t = Math.max(0, minY - margin);
        int r = Math.min(bw - 1, maxX + margin);
        int b = Math.min(bh - 1, maxY + margin);
        return rectQuad(l, t, r, b);
    }

    /**
     * Apply a binary threshold to a buffer in place: each pixel becomes the dark
     * gray when its luma < threshold, else the light gray. Returns the
     * dark-pixel count.
     */
    public static int applyBinaryArgb(int[] buf, int threshold, int darkGray, int lightGray) {
        if (buf == null) {
            return 0;
        }
        // Clamping to 0 makes every pixel light. Clamping to 255 leaves only luma 255 light.
        // Output alpha is always opaque.
        int t = clamp(threshold, 0, 255);
        int dg = clamp(darkGray, 0, 255);
        int lg = clamp(lightGray, 0, 255);
        int darkARGB = 0xff000000 | (dg << 16) | (dg << 8) | dg;
        int lightARGB = 0xff000000 | (lg << 16) | (lg << 8) | lg;
        int dark = 0;
        for (int i = 0; i < buf.length; i++) {
            int l = luma(buf[i]);
            boolean isDark = l < t;
            buf[i] = isDark ? darkARGB : lightARGB;
            if (isDark) {
                dark++;
            }
        }
        return dark;
    }

    // ---- brightness / contrast --------------------------------------------

    /**
     * 256-entry lookup table for a brightness offset (-100..100) and contrast
     * multiplier (0.5..2.0) using the standard midpoint-128 pivot. A non-finite
     * contrast counts as 1.0.
     */
    public static int[] toneLut(int brightness, float contrast) {
        int brightnessOff = clamp(brightness, BRIGHTNESS_MIN, BRIGHTNESS_MAX);
        float contrastIn = contrast;
        if (Float.isNaN(contrastIn) || Float.isInfinite(contrastIn)) {
            contrastIn = 1.0f;
        }
        float contrastMul = clampf(contrastIn, CONTRAST_MIN, CONTRAST_MAX);
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // The value 128 is the fixed point for contrast, so input 128 always maps to 128 +
            // brightness. For contrast 2 and brightness 10, input 200 gives 282, which clamps to
            // 255.
            double v = 128.0 + (i - 128) * (double) contrastMul + brightnessOff;
            int iv = (int) Math.round(v);
            lut[i] = clamp(iv, 0, 255);
        }
        return lut;
    }

    /**
     * Lookup-table tone on every R, G and B channel, in place. Returns the number
     * of changed pixels.
     */
    public static int applyToneArgb(int[] pixels, int[] lut) {
        if (pixels == null || lut == null || lut.length < 256) {
            return 0;
        }
        int changed = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p & 0xff000000;
            // Alpha is kept as it is. LUT entries must stay within 0..255, or the shifted channels
            // would overlap; toneLut guarantees this.
            int r = lut[(p >> 16) & 0xff];
            int g = lut[(p >> 8) & 0xff];
            int b = lut[p & 0xff];
            int np = a | (r << 16) | (g << 8) | b;
            if (np != p) {
                changed++;
            }
            pixels[i] = np;
        }
        return changed;
    }

    // ---- clamp the quad to image bounds ------------------------------------

    /**
     * Clamp a quad to image bounds; non-finite coordinates become 0. Keeps the
     * order.
     */
    public static double[] clampQuad(double[] xs, int width, int height) {
        if (xs == null || xs.length < 8) {
            return null;
        }
        double[] out = new double[8];
        // For zero or negative sizes the upper bound becomes 0, so every coordinate collapses to
        // 0.
        double hi = Math.max(0, width - 1);
        double hj = Math.max(0, height - 1);
        for (int i = 0; i < 4; i++) {
            double x = xs[2 * i];
            double y = xs[2 * i + 1];
            // NaN must be replaced before clamping, because Math.min and Math.max pass NaN
            // through.
            if (!isFinite(x)) {
                x = 0;
            }
            if (!isFinite(y)) {
                y = 0;
            }
            x = Math.max(0, Math.min(hi, x));
            y = Math.max(0, Math.min(hj, y));
            out[2 * i] = x;
            out[2 * i + 1] = y;
        }
        return out;
    }

    // ---- numeric helpers ----------------------------------------------------

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public static double clampd(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public static float clampf(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
