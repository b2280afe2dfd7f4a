/*
 * Integer-pixel geometry for a photo preview. It fits a fixed-aspect preview rectangle inside a
 * view with top and bottom reserves, places a centred guide block or stacked bands inside that
 * preview, and computes a centred fill crop of a possibly rotated source. It also maps rectangles
 * through right-angle rotations and measures or describes a crop. Every method is static and
 * stateless, and bad input returns a fallback value instead of throwing. previewRectFor feeds
 * previewRect, cropRectForPreview chains rotatedSize into fillCenterCropRect, and both rotation
 * helpers go through normalizeRotation.
 */
package com.alsanex.photo;

/**
 * 照片视口 / 裁切区域的几何小工具：预览坐标、预览中心参考窄块、裁切比例、坐标旋转。
 * <p>
 * 所有几何均为整数像素，不依赖 Android 类。坐标系约定：
 * 矩形用 <code>{left, top, right, bottom}</code> 表示；预览坐标原点左上，x 向右、y 向下。
 */
public final class PhotoViewportGeometry {
    /**
     * The class holds only static members, and the private constructor blocks instances.
     */
    private PhotoViewportGeometry() {}

    /** 预览视口默认宽高比 3:2。 */
    public static final float PREVIEW_ASPECT = 3f / 2f;

    /** 顶部保留高度（dp），在 previewRectFor 中按 density 换算为像素。 */
    public static final float RESERVE_TOP_DP = 26f;

    /** 底部保留高度（dp），在 previewRectFor 中按 density 换算为像素。 */
    public static final float RESERVE_BOTTOM_DP = 30f;

    /** 顶/底保留的单侧上限占可视高度的比例。 */
    public static final float RESERVE_MAX_RATIO = 0.12f;

    /** 默认相邻横带间间隙占父矩形高度比例（2.5%）。 */
    public static final float GUIDE_GAP_RATIO = 0.025f;

    /** 把矩形竖直分成 n 条等高横带（n 限制在 1..6），左右保持原 left/right。
     * <p> 每条横带高 ≈ (H − (n−1) × gapPx) / n；gapInsetRatio ∈ [0, 0.5) 是相邻横带间的竖直间隙比例
     * （相对父矩形高度），超出该范围时用 GUIDE_GAP_RATIO。超出父底部的横带截到父底部。 */
    public static int[][] bandRects(int[] rect, int n, float gapInsetRatio) {
        if (rect == null || rect.length < 4) return new int[0][];
        if (n < 1) n = 1;
        if (n > 6) n = 6;
        int l = rect[0], t = rect[1], r = rect[2], b = rect[3];
        int h = b - t, width = r - l;
        if (h <= 0 || width <= 0) return new int[0][];
        float gap = (gapInsetRatio >= 0f && gapInsetRatio < 0.5f) ? gapInsetRatio : GUIDE_GAP_RATIO;
        // Worked example for {0,0,100,200} with n=3 and the default gap: gapPx=round(5)=5 and
        // total=190. bandH=round(63.3)=63, which gives tops 0, 68 and 136, and the last bottom is
        // 199.
        int gapPx = Math.round(h * gap);
        int total = h - (n - 1) * gapPx;
        // The height is floored at 1px. Rounding up can push the last band past b, which is why
        // bottoms are clamped below.
        int bandH = Math.max(1, Math.round((float) total / n));
        int[][] out = new int[n][4];
        for (int i = 0; i < n; i++) {
            int top = t + i * (bandH + gapPx);
            int bot = top + bandH;
            // 超出父底部时截到父底部。
            if (bot > b) bot = b;
            out[i] = new int[]{ l, top, r, bot };
        }
        return out;
    }

    /** 近似整图判定的像素容差（px）。 */
    public static final int NEAR_FULL_TOL_PX = 2;

    /** 宽高比相对误差的默认容忍度（1%），aspectMatches 在 tol ≤ 0 时使用。 */
    public static final double ASPECT_TOL = 0.01;

    /** 默认参考窄块高度占预览矩形高度的比例。 */
    public static final float GUIDE_BLOCK_RATIO = 0.7f;

    /** 默认参考窄块水平两侧缩进占预览矩形宽度的比例。 */
    public static final float GUIDE_INSET_RATIO = 0.04f;

    /** 将一段像素矩形换算为面积占比；矩形无效或整图尺寸非正时按 1.0 处理，不抛错。 */
    public static double areaRatio(int[] rect, int w, int h) {
        if (rect == null || rect.length < 4 || w <= 0 || h <= 0) return 1.0;
        long rw = Math.max(0, rect[2] - rect[0]);
        long rh = Math.max(0, rect[3] - rect[1]);
        // The product is taken in long so that large images do not overflow int. The ratio is not
        // clamped, so a rect bigger than the image gives a value above 1.
        long denom = (long) w * (long) h;
        return (double) (rw * rh) / (double) denom;
    }

    /** 用文字描述裁切矩形相对整图 w × h 的情况；矩形无效时按整图描述。 */
    public static String describe(int[] rect, int w, int h) {
        if (rect == null || rect.length < 4) return "整图 " + w + "×" + h;
        int rw = Math.max(0, rect[2] - rect[0]);
        int rh = Math.max(0, rect[3] - rect[1]);
        // The full-image case needs an exact size match, with no pixel tolerance.
        if (rw == w && rh == h) return "整图 " + w + "×" + h + "（无需裁）";
        // 面积占比以百分数显示，保留一位小数
        return "裁到 " + rw + "×" + rh + "（原 " + w + "×" + h + " 的中点区域，占面积 "
                + (Math.round(areaRatio(rect, w, h) * 1000.0) / 10.0) + "%）";
    }

    /** 将任意角度换算成 0/90/180/270（度），非直角一律按 0 处理。 */
    public static int normalizeRotation(int degrees) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90, and adding 360 gives 270.
        // 450 gives 90, and 45 falls through to 0.
        int r = degrees % 360;
        if (r < 0) r += 360;
        if (r == 90 || r == 180 || r == 270) return r;
        return 0;
    }

    /** 旋转后的宽高：90/270 度时交换宽高，负值按 0 处理。 */
    public static int[] rotatedSize(int w, int h, int rotationDegrees) {
        int r = normalizeRotation(rotationDegrees);
        if (r == 90 || r == 270) return new int[]{Math.max(0, h), Math.max(0, w)};
        return new int[]{Math.max(0, w), Math.max(0, h)};
    }

    /** 把 srcRect（原图像素坐标系）按顺时针 rotationDegrees 映射到旋转后坐标系下对应的区域；
     *  srcRect 无效时返回整幅旋转前尺寸的矩形。 */
    public static int[] rotateRectCw(int[] srcRect, int srcW, int srcH, int rotationDegrees) {
        if (srcRect == null || srcRect.length < 4) return new int[]{0, 0, Math.max(0, srcW), Math.max(0, srcH)};
        int l = srcRect[0], t = srcRect[1], r = srcRect[2], b = srcRect[3];
        int rot = normalizeRotation(rotationDegrees);
        switch (rot) {
            // A point (x, y) maps to (srcH − y, x). With srcW=400, srcH=300 and {10,20,110,70},
            // the result is {230,10,280,110} in a 300×400 frame.
            case 90:  return new int[]{srcH - b, l, srcH - t, r};
            case 180: return new int[]{srcW - r, srcH - b, srcW - l, srcH - t};
            // A point maps to (y, srcW − x), which is the inverse of the 90° case.
            case 270: return new int[]{t, srcW - r, b, srcW - l};
            case 0:
            default:  return new int[]{l, t, r, b};
        }
    }

    /** w/h 与 refW/refH 的宽高比相对误差不超过 tol（tol ≤ 0 时用 ASPECT_TOL）时返回 true。 */
    public static boolean aspectMatches(int w, int h, int refW, int refH, double tol) {
        if (w <= 0 || h <= 0 || refW <= 0 || refH <= 0) return false;
        double t = tol <= 0 ? ASPECT_TOL : tol;
        double refRatio = (double) refW / (double) refH;
        double actual   = (double) w   / (double) h;
        // The error is relative to the reference ratio. 1900×1080 against 16:9 gives
        // |1.7593−1.7778|/1.7778≈0.0104, which is above 0.01, so the result is false.
        return Math.abs(actual - refRatio) / refRatio <= t;
    }

    /** rect 四边与整图边界相差都不超过 tolPx 时视为近似整图；rect 无效时也视为整图。 */
    public static boolean isNearlyFullFrame(int[] rect, int imgW, int imgH, int tolPx) {
        if (rect == null || rect.length < 4) return true;
        int tol = Math.max(0, tolPx);
        // The check only tests that each edge reaches within tol of the border. A rect that
        // extends beyond the image also counts as full.
        return rect[0] <= tol && rect[1] <= tol && rect[2] >= imgW - tol && rect[3] >= imgH - tol;
    }

    /** 在预览矩形内取垂直居中、左右缩进的参考窄块。
     *  <p>blockHeightRatio 不在 (0, 1] 时用 GUIDE_BLOCK_RATIO；horizInsetRatio 不在 [0, 0.5) 时用 GUIDE_INSET_RATIO。 */
    public static int[] guideRect(int[] previewRect, float blockHeightRatio, float horizInsetRatio) {
        if (previewRect == null || previewRect.length < 4) return new int[]{0, 0, 0, 0};
        int l = previewRect[0], t = previewRect[1], r = previewRect[2], b = previewRect[3];
        int pw = r - l, ph = b - t;
        // An invalid array yields an all-zero rect, whereas a degenerate preview is returned
        // unchanged.
        if (pw <= 0 || ph <= 0) return new int[]{l, t, r, b};
        float boxH = (blockHeightRatio > 0f && blockHeightRatio <= 1f) ? blockHeightRatio : GUIDE_BLOCK_RATIO;
        float ins  = (horizInsetRatio >= 0f   && horizInsetRatio < 0.5f) ? horizInsetRatio : GUIDE_INSET_RATIO;
        int guideH = Math.max(1, Math.round(ph * boxH));
        int inset  = Math.round(pw * ins);
        int rl = l + inset, rr = r - inset;
        if (rr <= rl) { rl = l; rr = r; }   // 极端窄预览不做缩进
        // Integer division puts an odd leftover pixel below the block. For {0,0,300,200} with
        // defaults, guideH=140, inset=12 and the result is {12,30,288,170}.
        int top    = t + (ph - guideH) / 2;
        int bot    = top + guideH;
        return new int[]{ rl, top, rr, bot };
    }

    /** 原图按 rotationDegrees 旋转后，按 dstW:dstH 居中裁切（填满）的矩形。 */
    public static int[] cropRectForPreview(int srcW, int srcH, int rotationDegrees, int dstW, int dstH) {
        // The crop is computed in the rotated frame, so the returned rect is in rotated
        // coordinates.
        int[] size = rotatedSize(srcW, srcH, rotationDegrees);
        return fillCenterCropRect(size[0], size[1], dstW, dstH);
    }

    /** 在 w × h 的图内取宽高比为 dstW:dstH 的最大居中矩形；参数无效时返回整图。 */
    public static int[] fillCenterCropRect(int w, int h, int dstW, int dstH) {
        int sw = Math.max(0, w);
        int sh = Math.max(0, h);
        int[] full = {0, 0, sw, sh};
        if (sw <= 0 || sh <= 0 || dstW <= 0 || dstH <= 0) return full;
        double target = (double) dstW / dstH;
        double dw = sw;
        double dh = sh;
        int cw, ch;
        // Worked example for 4000×3000 into 16:9: 1.333 is not above 1.778, so
        // ch=round(4000/1.778)=2250 and cw=4000. That gives {0,375,4000,2625}.
        if (dw / dh > target) {
            // 原图更宽：保留全高，裁掉左右
            cw = (int) Math.round(dh * target);
            ch = sh;
        } else {
            // 原图更高：保留全宽，裁掉上下
            ch = (int) Math.round(dw / target);
            cw = sw;
        }
        // These clamps absorb rounding and keep the crop at least 1×1 and within the image.
        if (cw > sw) cw = sw;
        if (ch > sh) ch = sh;
        if (cw < 1) cw = 1;
        if (ch < 1) ch = 1;
        int left = (sw - cw) / 2;
        int top  = (sh - ch) / 2;
        return new int[]{ left, top, left + cw, top + ch };
    }

    /** 视口 viewW × viewH 内、上下各保留 reserveTopPx / reserveBottomPx 后，宽高比为 aspect 的最大居中预览矩形。
     *  <p>aspect 非正时用 PREVIEW_ASPECT；单侧保留不超过视口高度的 RESERVE_MAX_RATIO；保留后没有可用高度时不再保留。 */
    public static int[] previewRect(int viewW, int viewH, float aspect, int reserveTopPx, int reserveBottomPx) {
        int w = Math.max(0, viewW);
        int h = Math.max(0, viewH);
        if (w <= 0 || h <= 0) return new int[]{0, 0, w, h};
        if (!(aspect > 0f)) aspect = PREVIEW_ASPECT;
        int top = Math.max(0, reserveTopPx);
        int bottom = Math.max(0, reserveBottomPx);
        // Each reserve is capped at 12% of the view height, with a minimum cap of 1px.
        int maxReserve = Math.max(1, Math.round(h * RESERVE_MAX_RATIO));
        if (top > maxReserve) top = maxReserve;
        if (bottom > maxReserve) bottom = maxReserve;
        int availH = h - top - bottom;
        // Only a very short view reaches this branch. The top reserve is dropped here, and the
        // bottom reserve no longer affects the layout.
        if (availH < 1) { availH = h; top = 0; }
        float fitW = availH * aspect;
        int pw = Math.round(fitW);
        int ph;
        // Worked example for a 1080×1920 view at density 3: reserves are 78 and 90, and
        // availH=1752. fitW=2628 exceeds 1080, so ph=720 and pw=1080.
        if (pw > w) {
            ph = Math.round(w / aspect);
            pw = w;
        } else {
            ph = availH;
        }
        // This catches rounding where w/aspect slightly exceeds availH. The restored width is then
        // clamped back to w on the next check.
        if (ph > availH) {
            pw = Math.round(fitW);
            ph = availH;
        }
        if (pw > w) pw = w;
        if (pw < 1) pw = 1;
        if (ph < 1) ph = 1;
        int left = (w - pw) / 2;
        // The rect is centred in the band below the top reserve. For the example above,
        // y=(1752−720)/2+78=594, giving {0,594,1080,1314}.
        int y = (availH - ph) / 2 + top;
        if (y < 0) y = 0;
        // These clamps keep the rect inside the view height.
        if (y + ph > h) y = Math.max(0, h - ph);
        return new int[]{ left, y, left + pw, y + ph };
    }

    /** 按屏幕 density 把 RESERVE_TOP_DP / RESERVE_BOTTOM_DP 换算为像素后求 PREVIEW_ASPECT 的预览矩形；density 非正时按 1。 */
    public static int[] previewRectFor(int viewW, int viewH, float density) {
        if (!(density > 0f)) density = 1f;
        return previewRect(viewW, viewH, PREVIEW_ASPECT,
                Math.round(RESERVE_TOP_DP * density), Math.round(density * RESERVE_BOTTOM_DP));
    }

    /** 矩形宽高比；矩形无效或高度非正时返回 0。 */
    public static float rectAspect(int[] rect) {
        if (rect == null || rect.length < 4) return 0f;
        int w = rect[2] - rect[0];
        int h = rect[3] - rect[1];
        // Only the height is checked, so a rect with right below left yields a negative ratio.
        if (h <= 0) return 0f;
        return (float) w / h;
    }
}
