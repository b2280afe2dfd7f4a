/*
 * Pure helpers for the photo score-reading flow: they classify an imported file as PDF, image or
 * unsupported, size PDF pages for rendering, and normalise scanned pages before recognition. The
 * scan path runs in stages that callers chain together. classifyScan scores a grayscale buffer to
 * choose the scan or photo branch, scanTrimBox finds the content rectangle to crop, and
 * scanOutputSize picks the final pixel size. sizeNote and branchNote then produce log text for
 * those choices. Every method works only on its arguments and the constants here, so nothing holds
 * state.
 */
package com.alsanex.photo;

import java.util.Locale;

/**
 * 拍照识谱：文件分类 + 扫描件多页规划（纯函数，零 Android 依赖，可单测）。
 */
public final class PhotoScanPlan {
    private PhotoScanPlan() {}

    // ----------------- 文件种类 -----------------

    public static final int KIND_UNSUPPORTED = 0;
    public static final int KIND_PDF = 1;
    public static final int KIND_IMAGE = 2;

    /** 按文件名/MIME 判种类，PDF 优先。 */
    public static int kindOf(String fileName, String mime) {
        String n = fileName == null ? "" : fileName.toLowerCase(Locale.US).trim();
        String m = mime == null ? "" : mime.toLowerCase(Locale.US).trim();
        if (n.endsWith(".pdf") || m.contains("pdf")) return KIND_PDF;
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
                || n.endsWith(".webp") || n.endsWith(".heic") || n.endsWith(".heif")
                || n.endsWith(".bmp")) return KIND_IMAGE;
        if (m.startsWith("image/")) {
            if (m.contains("tiff")) return KIND_UNSUPPORTED;
            return KIND_IMAGE;
        }
        // 安卓系统不带 TIFF 解码器（BitmapFactory 不支持），明确拒绝而不是崩。
        if (n.endsWith(".tif") || n.endsWith(".tiff")) return KIND_UNSUPPORTED;
        return KIND_UNSUPPORTED;
    }

    /** 不支持时给用户看的原因——永远非空。 */
    public static String unsupportedReason(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (n.endsWith(".tif") || n.endsWith(".tiff")) {
            return "TIFF 格式安卓系统没有内置解码器（BitmapFactory 不支持）。"
                    + "请在电脑上另存为 PNG/JPG，或直接导入 PDF。";
        }
        return "这个格式暂时读不了。请选 PDF，或 JPG / PNG / WebP 图片。";
    }

    // ----------------- PDF 多页 -----------------

    public static final int MAX_PAGES = 100;
    /** 渲染目标 DPI。 */
    public static final int PDF_RENDER_DPI = 300;
    public static final int PDF_RENDER_DPI_NARROW = 400;
    /**
     * A4 page size in PDF points (1/72 inch), used by a4At300dpi.
     */
    public static final float A4_PT_W = 595.276f;
    public static final float A4_PT_H = 841.89f;
    /** 渲染最大边上限（像素）。 */
    public static final int PDF_RENDER_MAX_SIDE = 4000;

    /** 页码进度文案：第几页、共几页、是否还有下一页。 */
    public static String pageProgressNote(int pageIndex, int pageCount) {
        // pageIndex is zero-based while the text is one-based. A pageCount of 0 or 1 yields the
        // fixed single-page text whatever pageIndex is. For pageIndex 1 of 3 the text reads page 2
        // of 3 plus the continue hint, and pageIndex 2 of 3 gets the last-page suffix.
        if (pageCount <= 1) return "第 1 页（共 1 页）";
        int shown = pageIndex + 1;
        StringBuilder sb = new StringBuilder("第 ").append(shown)
                .append(" 页（共 ").append(pageCount).append(" 页）");
        if (shown < pageCount) {
            sb.append(" · 本页识别完成后可继续导入下一页");
        } else {
            sb.append(" · 最后一页");
        }
        return sb.toString();
    }

    /** 是否还有下一页。 */
    public static boolean hasNextPage(int pageIndex, int pageCount) {
        // Same zero-based rule as pageProgressNote: index 1 of 3 gives true, index 2 of 3 gives
        // false, and a count of 0 or 1 with index 0 gives false.
        return pageIndex + 1 < pageCount;
    }

    /** 多页模式：只第 1 页 / 全部页。 */
    public static final int PAGE_MODE_FIRST_ONLY = 0;
    public static final int PAGE_MODE_ALL = 1;

    /**
     * PDF 某页的渲染像素。按 72→DPI 换算；超过 {@link #PDF_RENDER_MAX_SIDE} 等比缩到上限。
     */
    public static int[] pdfPixelSize(float pageWidthPt, float pageHeightPt, int dpi) {
        // A non-positive dpi falls back to 300, and page sizes below 1 point are raised to 1, so
        // the result is at least 1×1.
        if (dpi <= 0) dpi = PDF_RENDER_DPI;
        float wPt = Math.max(1f, pageWidthPt);
        float hPt = Math.max(1f, pageHeightPt);
        // Points are 1/72 inch, so an A4 page (595.276 × 841.89 pt) at 300 dpi gives 2480.3 ×
        // 3507.9. That rounds to 2480 × 3508 and stays under the 4000 cap.
        double w = (wPt / 72.0) * dpi;
        double h = (hPt / 72.0) * dpi;
        double longSide = Math.max(w, h);
        // Only the longer side is tested, and both sides share one factor, so the aspect ratio
        // holds. A4 at 400 dpi is 3307.1 × 4677.2, so k = 4000 / 4677.2, giving 2828 × 4000.
        if (longSide > PDF_RENDER_MAX_SIDE) {
            double k = PDF_RENDER_MAX_SIDE / longSide;
            w *= k;
            h *= k;
        }
        return new int[]{Math.max(1, (int) Math.round(w)), Math.max(1, (int) Math.round(h))};
    }

    /** 便捷：A4 在默认 DPI 下的像素。 */
    public static int[] a4At300dpi() {
        // Returns 2480 × 3508, as traced in pdfPixelSize.
        return pdfPixelSize(A4_PT_W, A4_PT_H, PDF_RENDER_DPI);
    }

    // ----------------- 扫描件版面归一化（识别前）-----------------

    public static final int SCAN_LONG_SIDE_TARGET = 3000;
    /**
     * scanOutputSize leaves long sides between MIN and MAX as they are, raises shorter ones to
     * MIN, and shrinks longer ones to TARGET, which here equals MAX.
     */
    public static final int SCAN_LONG_SIDE_MIN = 2400;
    public static final int SCAN_LONG_SIDE_MAX = 3000;
    public static final int SCAN_PAPER_LEVEL = 240;
    public static final int[] SCAN_JPEG_QUALITIES = {82, 78, 72, 64};

    /** 裁边外扩余量，按长边比例。 */
    public static final float SCAN_TRIM_MARGIN_RATIO = 0.005f;
    /**
     * scanTrimBox refuses any crop whose area would fall below this share of the page.
     */
    public static final float SCAN_TRIM_MIN_KEEP_RATIO = 0.30f;

    /**
     * 计算裁边后要保留的矩形（左/上/右/下，像素）。灰度 < paperMax 的像素算内容。
     * 无法安全定位内容 → 返回整页。
     */
    public static int[] scanTrimBox(int[] gray, int w, int h, int paperMax) {
        // left/top start past the image and right/bot start before it. If no pixel is darker than
        // paperMax, the box stays inverted and the check below returns the whole page. Pixels are
        // masked to their low byte, so only 0..255 is compared.
        int left = w, top = h, right = -1, bot = -1;
        for (int y = 0; y < h; y++) {
            int base = y * w;
            for (int x = 0; x < w; x++) {
                int v = gray[base + x] & 0xFF;
                if (v < paperMax) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bot) bot = y;
                }
            }
        }
        // Also catches content only one column or one row wide (right == left or bot == top).
        // Boxes are inclusive corner coordinates, so the full page is 0, 0, w-1, h-1.
        if (right <= left || bot <= top) return new int[]{0, 0, w - 1, h - 1}; // 全白等退化 → 不裁
        // Padding is 0.5% of the longer side, truncated, plus 2 px. A 3000 px long side gives 15 +
        // 2 = 17 px, clamped at the image edges below.
        int pad = (int) (Math.max(w, h) * SCAN_TRIM_MARGIN_RATIO) + 2;
        left = Math.max(0, left - pad);
        top = Math.max(0, top - pad);
        right = Math.min(w - 1, right + pad);
        bot = Math.min(h - 1, bot + pad);
        int bw = right - left + 1, bh = bot - top + 1;
        // After padding, a box under 32 px on either side is treated as noise and the page is left
        // uncropped.
        if (bw < 32 || bh < 32) return new int[]{0, 0, w - 1, h - 1};          // 内容框太小 → 不裁
        // The area ratio is computed in doubles so large pages cannot overflow int. Example: a
        // 2000×1000 box in a 3000×2000 page keeps 0.33 and is cropped, while 1500×1000 keeps 0.25
        // and falls back to the full page.
        double keepRatio = (double) bw * bh / ((double) w * h);
        if (keepRatio < SCAN_TRIM_MIN_KEEP_RATIO) return new int[]{0, 0, w - 1, h - 1}; // 裁太狠 → 不裁
        return new int[]{left, top, right, bot};
    }

    /** 扫描件输出尺寸：长边夹到 SCAN 范围，另一边等比。原样在 >= 2400 且 <= 3000 时直出。 */
    public static int[] scanOutputSize(int w, int h) {
        // Non-positive sizes skip scaling and are only raised to 1, so 0 × 500 returns 1 × 500.
        if (w <= 0 || h <= 0) return new int[]{Math.max(1, w), Math.max(1, h)};
        int longSide = Math.max(w, h);
        // Inside 2400..3000 the input is returned unchanged.
        if (longSide >= SCAN_LONG_SIDE_MIN && longSide <= SCAN_LONG_SIDE_MAX) return new int[]{w, h};  // 上下限锁定
        // 超上限缩到目标，不足下限放大到下限
        int target = longSide > SCAN_LONG_SIDE_MAX ? SCAN_LONG_SIDE_TARGET : SCAN_LONG_SIDE_MIN;
        double k = (double) target / longSide;
        int nw = Math.max(1, (int) Math.round(w * k)), nh = Math.max(1, (int) Math.round(h * k));
        // 短边按比例跟随，但不能低于硬下限：若短边 < 600 按比例放大（极端小件）
        int shortSide = Math.min(nw, nh);
        // Narrow strips get a second upscale so the short side reaches 600. This can push the long
        // side far past 3000, which the next step then caps.
        if (shortSide < 600) { double m = 600.0 / shortSide; nw = Math.max(1, (int) Math.round(nw * m)); nh = Math.max(1, (int) Math.round(nh * m)); }
        // 如果归一后长边超出 4000（病理长条），再缩回 4000
        if (Math.max(nw, nh) > 4000) { double m = 4000.0 / Math.max(nw, nh);
            nw = Math.max(1, (int) Math.round(nw * m)); nh = Math.max(1, (int) Math.round(nh * m)); }
        return new int[]{nw, nh};
    }

    // ----------------- 扫描件判定 -----------------

    /** 综合分达到此值判为扫描件。 */
    public static final float SCAN_SCORE_THRESHOLD = 0.60f;

    /**
     * Mutable result holder that classifyScan fills; its fields are public and shortText formats
     * them.
     */
    public static final class ScanScore {
        /** 近白（≥235）纸面像素占比。 */
        public float paperRatio;
        /** 纸面像素标准差；没有纸面像素时为 255。 */
        public float paperStd;
        /** 纸面像素左右、上下两半均值差的较大者（/255）。 */
        public float paperGradient;
        /** 近黑（≤60）与亮（≥200）像素合计占比。 */
        public float bimodality;
        /** 综合判定分 0..1；>=0.60 判为扫描件。 */
        public float score;
        /**
         * Set by classifyScan as score >= SCAN_SCORE_THRESHOLD.
         */
        public boolean isScan;
        /** 诊断串。 */
        public String reasons = "";

        /**
         * Formatted with Locale.US, so decimals always use a dot whatever the device locale.
         */
        public String shortText() {
            return (isScan ? "扫描件" : "照片") + String.format(Locale.US,
                    "（分%.2f 纸底%.2f 平坦%.3f 梯度%.3f 双峰%.2f）",
                    score, paperRatio, paperStd, paperGradient, bimodality);
        }
    }

    /**
     * 判断这张图是扫描件还是照片：纸底占比、纸面平坦度、纸面梯度、双峰强度加权打分。
     *
     * @param gray 灰度图（0..255），宽 w 高 h
     */
    public static ScanScore classifyScan(int[] gray, int w, int h) {
        ScanScore s = new ScanScore();
        // A null buffer, a side under 16 px, or a buffer shorter than w*h returns score 0 and the
        // photo branch. The metric fields then stay at their default of 0.
        if (gray == null || w < 16 || h < 16 || gray.length < w * h) {
            s.score = 0f; s.isScan = false; s.reasons = "样本不足"; return s;
        }
        // The pixel count is a long, and it is the denominator for both ratios below.
        long n = (long) w * h;
        int halfW = w / 2, halfH = h / 2;
        long hiCount = 0, loCount = 0, brightCount = 0;
        double sum = 0.0, sumSq = 0.0;
        long sumL = 0, sumR = 0, cntL = 0, cntR = 0, sumT = 0, sumB = 0, cntT = 0, cntB = 0;
        for (int y = 0; y < h; y++) {
            int base = y * w;
            for (int x = 0; x < w; x++) {
                int v = gray[base + x] & 0xFF;
                // Dark (≤60) and bright (≥200) are exclusive through else-if. Paper pixels (≥235)
                // are counted separately, so every paper pixel is also counted as bright.
                if (v <= 60) loCount++;
                else if (v >= 200) brightCount++;
                // 纸面像素：只在近白像素上统计均值/方差与半区均值
                if (v >= 235) {
                    hiCount++;
                    sum += v; sumSq += (double) v * v;
                    // Halves use integer division. With an odd width the middle column falls into
                    // the right half, and with an odd height the middle row goes to the bottom
                    // half.
                    if (x < halfW) { sumL += v; cntL++; } else { sumR += v; cntR++; }
                    if (y < halfH) { sumT += v; cntT++; } else { sumB += v; cntB++; }
                }
            }
        }
        float total = n;
        s.paperRatio = hiCount / total;
        s.bimodality = (loCount + brightCount) / total;
        final float paperRatioThresh = 0.35f;
        if (hiCount > 0) {
            double mu = sum / hiCount;
            // Variance is E[v²] − mean², clamped at 0 because rounding can make it slightly
            // negative. With no paper pixels, std is set to 255 so the flatness score b becomes 0.
            s.paperStd = (float) Math.sqrt(Math.max(0.0, sumSq / hiCount - mu * mu));
        } else {
            s.paperStd = 255f;
        }
        // A half with no paper pixels gets mean 0. The gradient then jumps to at least 235/255 ≈
        // 0.92, which zeroes the gradient score.
        double meanL = cntL > 0 ? (double) sumL / cntL : 0.0;
        double meanR = cntR > 0 ? (double) sumR / cntR : 0.0;
        double meanT = cntT > 0 ? (double) sumT / cntT : 0.0;
        double meanB = cntB > 0 ? (double) sumB / cntB : 0.0;
        s.paperGradient = (float) (Math.max(Math.abs(meanL - meanR), Math.abs(meanT - meanB)) / 255.0);

        // 权重：0.3 / 0.3 / 0.2 / 0.2
        float a = clamp01((s.paperRatio - paperRatioThresh)/(0.70f - paperRatioThresh));        // 0..1
        float b = clamp01((14f - s.paperStd)/10f);                                              // std 越小越好
        float cScore = clamp01((0.05f - s.paperGradient)/0.04f);                                // 梯度越小越好
        float d = clamp01((s.bimodality - 0.55f)/0.30f);                                        // 双峰强度
        s.score = 0.3f*a + 0.3f*b + 0.2f*cScore + 0.2f*d;
        s.isScan = s.score >= SCAN_SCORE_THRESHOLD;
        // Lists each raw metric next to its sub-score, then the total and the chosen branch.
        s.reasons = String.format(Locale.US,
                "纸底占比%.2f(评%.2f) 纸底std%.2f(评%.2f) 梯度%.3f(评%.2f) 双峰%.2f(评%.2f) ⇒ 总%.2f %s",
                s.paperRatio, a, s.paperStd, b, s.paperGradient, cScore, s.bimodality, d, s.score,
                s.isScan ? "扫描件分支" : "照片分支");
        return s;
    }

    private static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

    /** 尺寸归一化文案：原样，或放大/缩小及倍率。 */
    public static String sizeNote(int w0, int h0, int w1, int h1) {
        // Only long sides are compared, so 2000×1500 against 2000×1000 still reports the original
        // size w0×h0. Example: 2000×1500 → 3000×2250 gives the enlarge label with
        // 2000→3000(×1.50).
        int a0 = Math.max(w0, h0), a1 = Math.max(w1, h1);
        if (a0 == a1) return "原样(" + w0 + "×" + h0 + ")";
        String mark = a1 > a0 ? "放大" : "缩小";
        return mark + a0 + "→" + a1 + String.format(Locale.US, "(×%.2f)", (double) a1 / a0);
    }

    /** 分支流水线说明。 */
    public static String branchNote(boolean isScan) {
        // Fixed text chosen by the isScan flag; the method only describes the two pipelines and
        // runs neither.
        return isScan
                ? "扫描件分支：灰度 + 轻微裁白边 + 保持高分辨率（长边 2400–3000），不做透视校正/墨迹强裁/降到 2000"
                : "照片分支：走既有链路（裁谱表 + 四点透视校正 + 灰度 + 长边归一化 2000 + 线距闸门）";
    }
}
