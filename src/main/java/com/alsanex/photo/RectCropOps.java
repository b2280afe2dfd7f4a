/*
 * Pure static geometry for a rectangular crop box stored as {left, top, right, bottom}, either in
 * image pixels or normalized to 0..1. A drag goes through drag, which validates inputs, lets
 * dragRaw shift the edges the handle touches, and then the handle-aware clampRectPx pins every
 * coordinate inside the image and restores the minimum size, growing on the dragged side first.
 * pick and handlePoint map a pointer position to one of eight handle ids. toPx, toNorm and
 * toPixels convert between the two coordinate spaces, and toPixels produces the final integer {x,
 * y, w, h}. Most methods return null, -1 or false on invalid input instead of throwing.
 */
package com.alsanex.photo;

/**
 * 矩形模式裁剪 —— 纯数学运算.
 *
 * 裁剪框用像素矩形 r = [left, top, right, bottom]（单位 px），以及与之对应的
 * 归一化矩形 n = [l', t', r', b']（单位 0..1）。
 * 拖拽某个把手时：
 *   - 计算新的候选矩形（角点 = 2 个方向分量同时修改；边中点 = 1 个方向分量修改）;
 *   - clamp 到图片边界，并强制执行最小尺寸。
 *
 * 矩形编码：double[] r = {left, top, right, bottom}.
 */
public final class RectCropOps {

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private RectCropOps() {}

    /** 8 个把手，若无则 -1。角点 0..3 顺时针：TL,TR,BR,BL（屏幕坐标，y 向下）;
     * 边中点 4..7：TOP,RIGHT,BOTTOM,LEFT. 坐标系：x 向右、y 向下；TL=左上。 */
    public static final int TL = 0, TR = 1, BR = 2, BL = 3;
    /**
     * The edge-midpoint ids follow the corners, so the ranges 0..3 and 4..7 drive isCorner,
     * isEdgeMid and the two loops in pick.
     */
    public static final int TOP = 4, RIGHT = 5, BOTTOM = 6, LEFT = 7;
    /**
     * Used as HANDLE_COUNT - 1 to give the last valid handle id, 7.
     */
    public static final int HANDLE_COUNT = 8;

    /**
     * NaN fails both comparisons and would otherwise pass through unchanged, so it is mapped to
     * the lower bound explicitly; e.g. clampd(NaN, 0, 1) gives 0 and clampd(1.3, 0, 1) gives 1.
     */
    private static double clampd(double v, double lo, double hi) {
        if (Double.isNaN(v)) return lo;
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static boolean finite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }

    /** 求四边形（4 个点，x/y 交替）的轴对齐包围矩形，
     * 每个坐标都夹到 [0,1]；点非有限时返回 null。 */
    public static double[] bboxOfQuad(double[] pts8) {
        if (pts8 == null || pts8.length < 8) return null;
        // The extremes start inverted so the first point sets all four bounds; only the first
        // eight entries are read.
        double L = Double.MAX_VALUE, T = Double.MAX_VALUE, R = -Double.MAX_VALUE, B = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double x = pts8[2 * i], y = pts8[2 * i + 1];
            if (!finite(x) || !finite(y)) return null;
            if (x < L) L = x;
            if (x > R) R = x;
            if (y < T) T = y;
            if (y > B) B = y;
        }
        // Clamping happens after the extremes are found, so a quad partly outside the image still
        // yields its visible bounds; e.g. x values -0.2 and 0.6 give L=0 and R=0.6.
        L = clampd(L, 0.0, 1.0);
        R = clampd(R, 0.0, 1.0);
        T = clampd(T, 0.0, 1.0);
        B = clampd(B, 0.0, 1.0);
        return new double[]{L, T, R, B};
    }

    /** 将归一化矩形每个坐标夹到 [0,1]，并在左右/上下颠倒时交换。 */
    public static double[] clampNorm(double[] n) {
        if (!isFiniteRect(n)) return null;
        double L = clampd(n[0], 0.0, 1.0);
        double R = clampd(n[2], 0.0, 1.0);
        double T = clampd(n[1], 0.0, 1.0);
        double B = clampd(n[3], 0.0, 1.0);
        // The swap happens only after clamping; e.g. {0.8, 0.1, 0.3, 0.9} becomes {0.3, 0.1, 0.8,
        // 0.9}.
        if (R < L) { double t = L; L = R; R = t; }
        if (B < T) { double t = T; T = B; B = t; }
        return new double[]{L, T, R, B};
    }

    /** 返回把手触碰的边，用矩形数组下标表示：0=左，1=上，2=右，3=下。 */
    public static int[] edgesTouched(int handle) {
        // The indices match the rectangle array layout, which the handle-aware clampRectPx turns
        // into horizontal and vertical push directions.
        switch (handle) {
            case TL: return new int[]{0, 1};
            case TR: return new int[]{2, 1};
            case BR: return new int[]{2, 3};
            case BL: return new int[]{0, 3};
            case TOP: return new int[]{1};
            case RIGHT: return new int[]{2};
            case BOTTOM: return new int[]{3};
            case LEFT: return new int[]{0};
            default: return new int[0];
        }
    }

    /** 角点为 0..3，边中点为 4..7。 */
    public static boolean isCorner(int handle) { return handle >= 0 && handle <= 3; }
    public static boolean isEdgeMid(int handle) { return handle >= 4 && handle <= HANDLE_COUNT - 1; }
    public static boolean isHandle(int handle) { return isCorner(handle) || isEdgeMid(handle); }

    /** 构建一个默认的居中裁剪矩形，每边留出 @p inset（归一化）。
     * 非有限或负值视为 0，最大 0.45；
     * 返回按 [l,t,r,b] 顺序存储的 (inset, inset, 1-inset, 1-inset)。 */
    public static double[] defaultRectNorm(double inset) {
        // The 0.45 cap keeps at least 0.1 of width and height; e.g. inset 0.6 yields {0.45, 0.45,
        // 0.55, 0.55}, and inset 0.1 yields {0.1, 0.1, 0.9, 0.9}.
        double i = finite(inset) ? inset : 0.0;
        if (i < 0) i = 0;
        if (i > 0.45) i = 0.45;
        return new double[]{i, i, 1.0 - i, 1.0 - i};
    }

    /** 全图裁剪：覆盖整张图片的像素矩形；图片尺寸不可用时返回 null。 */
    public static double[] fullRectPx(double imgW, double imgH) {
        return isUsableImage(imgW, imgH) ? new double[]{0, 0, imgW, imgH} : null;
    }

    /** 把手中心点；矩形或把手无效时返回 null。 */
    public static double[] handlePoint(double[] px, int h) {
        if (!isWellFormed(px) || !isHandle(h)) return null;
        double L = px[0], T = px[1], R = px[2], B = px[3];
        // Midpoints are only used by the edge handles TOP, RIGHT, BOTTOM and LEFT.
        double mx = (L + R) / 2.0, my = (T + B) / 2.0;
        switch (h) {
            case TL: return new double[]{L, T};
            case TR: return new double[]{R, T};
            case BR: return new double[]{R, B};
            case BL: return new double[]{L, B};
            case TOP: return new double[]{mx, T};
            case RIGHT: return new double[]{R, my};
            case BOTTOM: return new double[]{mx, B};
            case LEFT: return new double[]{L, my};
            default: return null;
        }
    }

    /** 找到指针 (px,py) 附近的把手，最近者获胜，角点优先于边；
     * 距离都 > @p radius 或输入无效时返回 -1。 */
    public static int pick(double[] pr, double px, double py, double radius) {
        if (!isWellFormed(pr)) return -1;
        if (!finite(px) || !finite(py) || !finite(radius) || radius < 0) return -1;
        double bestD = Double.MAX_VALUE;
        int best = -1;
        // 优先顺序：角点（0..3）优先于边中点（4..7），然后按距离。
        for (int h = 0; h <= 3; h++) {
            double[] pt = handlePoint(pr, h);
            if (pt == null) continue;
            // Euclidean distance; on a tie the earlier handle is kept because the test is strictly
            // less-than.
            double d = Math.hypot(px - pt[0], py - pt[1]);
            if (d <= radius && d < bestD) { bestD = d; best = h; }
        }
        // Any corner within the radius wins even if an edge midpoint is nearer; e.g. with radius
        // 10, a corner at distance 8 beats a midpoint at distance 2. Edges are scanned only when
        // no corner qualified, so bestD is still MAX_VALUE when they are.
        if (best >= 0) return best;
        for (int h = 4; h <= HANDLE_COUNT - 1; h++) {
            double[] pt = handlePoint(pr, h);
            if (pt == null) continue;
            double d = Math.hypot(px - pt[0], py - pt[1]);
            if (d <= radius && d < bestD) { bestD = d; best = h; }
        }
        return best;
    }

    /** 检测矩形是否有效：有限数，left <= right, top <= bottom。*/
    public static boolean isWellFormed(double[] r) {
        if (!isFiniteRect(r)) return false;
        // Zero-width or zero-height rectangles still count as well-formed; size limits are checked
        // separately by tooSmall and exceeds.
        return r[0] <= r[2] && r[1] <= r[3];
    }

    public static boolean isFiniteRect(double[] r) {
        if (r == null || r.length < 4) return false;
        for (int i = 0; i < 4; i++) if (!finite(r[i])) return false;
        return true;
    }

    /** 归一化矩形是否在容差 @p eps 内覆盖整张图片（非有限或 <= 0 时用 1e-6）。 */
    public static boolean isFullRect(double[] n, double eps) {
        if (!isWellFormed(n)) return false;
        // With the default 1e-6, {0, 0, 0.9999999, 1} counts as full while {0, 0, 0.999, 1} does
        // not.
        double e = (finite(eps) && eps > 0) ? eps : 1e-06;
        return Math.abs(n[0]) <= e && Math.abs(n[1]) <= e
                && Math.abs(n[2] - 1.0) <= e && Math.abs(n[3] - 1.0) <= e;
    }

    public static boolean tooSmall(double[] r, double minSize) {
        if (!isWellFormed(r)) return true;
        // A non-finite or non-positive minSize falls back to 1.0, the same default used by exceeds
        // and by both clampRectPx variants.
        double ms = (finite(minSize) && minSize > 0) ? minSize : 1.0;
        return (r[2] - r[0]) < ms || (r[3] - r[1]) < ms;
    }

    public static boolean outOfBounds(double[] r, double imgW, double imgH) {
        if (!isWellFormed(r) || !isUsableImage(imgW, imgH)) return true;
        // Edges lying exactly on 0 or on the image size count as in bounds.
        return r[0] < 0 || r[1] < 0 || r[2] > imgW || r[3] > imgH;
    }

    /** 有效裁剪 => 在图片内，尺寸完整 (>= minSize)，结构正常。 */
    public static boolean isValidRect(double[] r, double imgW, double imgH, double minSize) {
        if (!isWellFormed(r) || !isUsableImage(imgW, imgH)) return false;
        // Validity is the negation of exceeds after the same input checks.
        return !exceeds(r, imgW, imgH, minSize);
    }

    /** 矩形是否超出限制 —— 不在图片内，或尺寸小于最小值；
     * 输入无效时也返回 true。 */
    public static boolean exceeds(double[] r, double imgW, double imgH, double minSize) {
        if (!isWellFormed(r) || !isUsableImage(imgW, imgH)) return true;
        double ms = (finite(minSize) && minSize > 0) ? minSize : 1.0;
        // Combines the outOfBounds and tooSmall tests; e.g. on a 100x100 image with minSize 10,
        // {0, 0, 100, 9} fails on height alone.
        if (r[0] < 0 || r[1] < 0 || r[2] > imgW || r[3] > imgH) return true;
        if ((r[2] - r[0]) < ms) return true;
        if ((r[3] - r[1]) < ms) return true;
        return false;
    }

    // ---- 单个把手拖动 ------------------------------------------------------

    /** 按 dx/dy（图片像素）移动 @p r 中的 @p handle，然后 clamp 到
     * 由 @p imgW x @p imgH 给定的图片边界并强制最小尺寸 @p minSize。
     * 返回 null = 输入无效。
     */
    public static double[] drag(double[] r, int handle,
                                double dx, double dy,
                                double minSize, double imgW, double imgH) {
        if (!isWellFormed(r) || !isHandle(handle)) return null;
        if (!isUsableImage(imgW, imgH)) return null;
        if (!finite(dx) || !finite(dy)) return null;
        // The raw candidate may be inverted or outside the image; the handle-aware clamp below
        // resolves both without swapping edges.
        double[] cand = dragRaw(r, handle, dx, dy);
        if (cand == null) return null;
        return clampRectPx(cand, handle, minSize, imgW, imgH);
    }

    /** 原始候选：没有 clamp/最小尺寸。矩形有效、@p handle 是有效把手
     * 且位移有限时返回非 null。*/
    public static double[] dragRaw(double[] r, int handle, double dx, double dy) {
        if (!isWellFormed(r) || !isHandle(handle)) return null;
        if (!finite(dx) || !finite(dy)) return null;
        // Each handle moves only the edges listed by edgesTouched, so an edge midpoint ignores the
        // perpendicular delta; e.g. RIGHT with dx=5, dy=9 on {10,10,50,50} gives {10,10,55,50}.
        double L = r[0], T = r[1], R = r[2], B = r[3];
        switch (handle) {
            case TL: { L += dx; T += dy; break; }
            case TR: { R += dx; T += dy; break; }
            case BR: { R += dx; B += dy; break; }
            case BL: { L += dx; B += dy; break; }
            case TOP: { T += dy; break; }
            case RIGHT: { R += dx; break; }
            case BOTTOM: { B += dy; break; }
            case LEFT: { L += dx; break; }
            default: return null;
        }
        return new double[]{L, T, R, B};
    }

    /** Clamp 候选像素矩形 @p r 到图片内，颠倒时交换边，并强制
     * 最小尺寸 @p minSize（被夹到图片尺寸）。宽或高不足时先移动
     * left/top，超出 0 时改为从 0 开始。*/
    public static double[] clampRectPx(double[] r, double minSize, double imgW, double imgH) {
        if (!isFiniteRect(r) || !isUsableImage(imgW, imgH)) return null;
        // The minimum is capped at the image size so it can always be met; e.g. minSize 50 on a
        // 30-pixel-wide image becomes 30.
        double mw = Math.min((finite(minSize) && minSize > 0) ? minSize : 1.0, imgW);
        double mh = Math.min((finite(minSize) && minSize > 0) ? minSize : 1.0, imgH);
        double L = clampd(r[0], 0.0, imgW), R = clampd(r[2], 0.0, imgW);
        double T = clampd(r[1], 0.0, imgH), B = clampd(r[3], 0.0, imgH);
        if (R < L) { double t = L; L = R; R = t; }
        if (B < T) { double t = T; T = B; B = t; }
        // Widening moves left toward zero; e.g. with imgW 100 and minSize 10, L=95, R=97 becomes
        // L=87, R=97, while L=2, R=5 would give L=-5 and is reset to L=0, R=10.
        if (R - L < mw) {
            L = R - mw;
            if (L < 0.0) { L = 0.0; R = mw; }
        }
        if (B - T < mh) {
            T = B - mh;
            if (T < 0.0) { T = 0.0; B = mh; }
        }
        // If the shortfall remains, the minimum box is anchored at the origin.
        if (R - L < mw) { R = Math.min(imgW, mw); L = 0.0; }
        if (B - T < mh) { B = Math.min(imgH, mh); T = 0.0; }
        return new double[]{L, T, R, B};
    }

    /** 已知拖拽把手时的 clamp：不交换边；尺寸不足时优先移动
     * 把手触碰的那一侧。@p handle 无效时退回到不带把手的版本。*/
    public static double[] clampRectPx(double[] r, int handle, double minSize, double imgW, double imgH) {
        if (!isFiniteRect(r) || !isUsableImage(imgW, imgH)) return null;
        // Invalid handle ids fall back to the swapping variant, so a usable r and image still get
        // a clamped result.
        if (!isHandle(handle)) return clampRectPx(r, minSize, imgW, imgH);
        double ms = (finite(minSize) && minSize > 0) ? minSize : 1.0;
        double mw = Math.min(ms, imgW);
        double mh = Math.min(ms, imgH);
        // 独立坐标 clamp 到 [0,imgW]x[0,imgH]。
        double L = clampd(r[0], 0.0, imgW), R = clampd(r[2], 0.0, imgW);
        double T = clampd(r[1], 0.0, imgH), B = clampd(r[3], 0.0, imgH);
        // dx/dy 表示把手触碰的是哪一侧：-1 = 左/上，+1 = 右/下。
        int[] tw = edgesTouched(handle);
        int dx = 0, dy = 0;
        // Corners set both directions and edge midpoints only one; an axis the handle does not
        // touch keeps 0 and is treated like left/top below.
        for (int ei : tw) { if (ei == 0) dx = -1; if (ei == 2) dx = +1; if (ei == 1) dy = -1; if (ei == 3) dy = +1; }
        // The box grows toward the dragged side first and spills to the other side only at the
        // image edge; e.g. with imgW 100 and minSize 10, the RIGHT handle with L=95, R=97 first
        // sets R=100, which is still only 5 wide, then L=90. A crossed pair such as L=60, R=40
        // becomes L=60, R=70 when dragging right.
        if (R - L < mw) {
            // 拖动的是 right 边 (dx>0) 时推动 right；否则推动 left。
            if (dx > 0) { R = Math.min(imgW, L + mw); if (R - L < mw) L = Math.max(0.0, R - mw); }
            else { L = Math.max(0.0, R - mw); if (R - L < mw) R = Math.min(imgW, L + mw); }
        }
        if (B - T < mh) {
            // The same rule applies vertically: dy>0 (bottom dragged) pushes the bottom edge,
            // otherwise the top edge moves up.
            if (dy > 0) { B = Math.min(imgH, T + mh); if (B - T < mh) T = Math.max(0.0, B - mh); }
            else { T = Math.max(0.0, B - mh); if (B - T < mh) B = Math.min(imgH, T + mh); }
        }
        // 仍然不足时从 0 开始放下最小尺寸。
        if (R - L < mw) { R = Math.min(imgW, mw); L = 0.0; }
        if (B - T < mh) { B = Math.min(imgH, mh); T = 0.0; }
        return new double[]{L, T, R, B};
    }

    /** 返回把手的可读名称；无效时为 "无(-1)"。 */
    public static String handleName(int h) {
        // The labels are for display only; no method here parses them back.
        switch (h) {
            case TL: return "左上角TL";
            case TR: return "右上角TR";
            case BR: return "右下角BR";
            case BL: return "左下角BL";
            case TOP: return "上边中点TOP";
            case RIGHT: return "右边中点RIGHT";
            case BOTTOM: return "下边中点BOTTOM";
            case LEFT: return "左边中点LEFT";
            default: return "无(-1)";
        }
    }

    // ---- 格式转换 --------------------------------------------------------

    /** 将归一化矩形转换为像素矩形（不做 clamp）。*/
    public static double[] toPx(double[] norm, double imgW, double imgH) {
        if (!isWellFormed(norm) || !isUsableImage(imgW, imgH)) return null;
        // Without clamping, a normalized value above 1 maps past the image edge; e.g. 0.5 on a
        // 640-wide image gives 320.
        return new double[]{norm[0] * imgW, norm[1] * imgH, norm[2] * imgW, norm[3] * imgH};
    }

    /** 将像素矩形转换为归一化矩形（不做 clamp）。 */
    public static double[] toNorm(double[] pr, double imgW, double imgH) {
        if (!isWellFormed(pr) || !isUsableImage(imgW, imgH)) return null;
        // Inverse of toPx; isUsableImage guarantees nonzero divisors.
        return new double[]{pr[0] / imgW, pr[1] / imgH, pr[2] / imgW, pr[3] / imgH};
    }

    /** 将归一化矩形转换为最终像素 int 数组 {x,y,w,h}：
     * 先在像素域 clamp 并强制最小尺寸，再四舍五入，
     * 保证 w,h >= 1 且 x+w <= W、y+h <= H。输入无效时返回 null。 */
    public static int[] toPixels(double[] norm, double imgW, double imgH, double minSize) {
        // Only finiteness is required here, not ordering, because clampRectPx swaps inverted edges
        // before rounding.
        if (!isFiniteRect(norm)) return null;
        if (!isUsableImage(imgW, imgH)) return null;
        double[] px = new double[]{norm[0] * imgW, norm[1] * imgH, norm[2] * imgW, norm[3] * imgH};
        px = clampRectPx(px, minSize, imgW, imgH);
        if (px == null) return null;
        // Width and height are rounded from the clamped doubles independently of x, so rounding
        // can overshoot by one pixel; the later steps absorb that.
        int w0 = Math.max(1, (int) Math.round(px[2] - px[0]));
        int h0 = Math.max(1, (int) Math.round(px[3] - px[1]));
        int x = (int) Math.round(px[0]);
        int y = (int) Math.round(px[1]);
        int W = (int) Math.round(imgW), H = (int) Math.round(imgH);
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        // x stays a valid column index; e.g. a left edge at 99.6 on a 100-wide image rounds to 100
        // and is pulled back to 99.
        if (x > W - 1) x = Math.max(0, W - 1);
        if (y > H - 1) y = Math.max(0, H - 1);
        // The width is trimmed to what remains; e.g. x=33 and w0=68 on W=100 give w=67.
        int w = w0 > (W - x) ? W - x : w0;   // w <= W - x
        int h = h0 > (H - y) ? H - y : h0;   // h <= H - y
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        // 最后保证不越过右/下边界：
        if (x + w > W) x = Math.max(0, W - w);
        if (y + h > H) y = Math.max(0, H - h);
        return new int[]{x, y, w, h};
    }

    public static boolean isUsableImage(double imgW, double imgH) {
        // Zero, negative or non-finite dimensions make every conversion and clamp here return
        // null.
        return finite(imgW) && finite(imgH) && imgW > 0 && imgH > 0;
    }

    /** 适合诊断标签的 {x,y,w,h} 可读描述。
     * 为 null 或长度不足 -> "l=?,t=?,w=?,h=?".*/
    public static String describe(int[] xywh) {
        // Only the first four entries are read; any further entries are ignored.
        if (xywh == null || xywh.length < 4) return "l=?,t=?,w=?,h=?";
        return "l=" + xywh[0] + ",t=" + xywh[1] + ",w=" + xywh[2] + ",h=" + xywh[3];
    }

    /** 两个矩形的前 4 个坐标是否完全相同（按 Double.compare）。 */
    public static boolean sameRect(double[] a, double[] b) {
        if (a == null || b == null) return false;
        if (a.length < 4 || b.length < 4) return false;
        // Double.compare treats NaN as equal to NaN and distinguishes 0.0 from -0.0, unlike ==.
        for (int i = 0; i < 4; i++) if (Double.compare(a[i], b[i]) != 0) return false;
        return true;
    }
}
