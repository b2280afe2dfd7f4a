/*
 * Turns a photo of sheet music into a grayscale JPEG and records each step in a Result. process
 * decodes a content Uri at reduced size and hands the bitmap to processBitmap. processBitmap crops
 * to the ink bounding box, applies a perspective warp when the left or right ink edge drifts
 * enough, scales to a fixed long side while desaturating, and compresses at falling quality. Staff
 * metrics are measured on the gray image only after the JPEG is fixed, and they fill advisory
 * fields without ever clearing ok. Each failure path returns a Result with ok false and a Chinese
 * message in error.
 */
package com.alsanex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds only static methods; the private constructor blocks instantiation.
 */
public final class PhotoPreprocess {

    private PhotoPreprocess() {}

    /**
     * Mutable carrier filled as the pipeline runs; ok stays false on every early return, so
     * callers must check it before reading jpeg, and geometry fields such as srcW may already be
     * set when it is false.
     */
    public static final class Result {
        public boolean ok;
        public byte[] jpeg;          // ok 时的 JPEG 字节（灰度已校正）
        public String imgFp = "";    // 压缩后 JPEG 的指纹
        public int outW, outH;       // 输出 JPEG 的宽高
        public String error = "";    // !ok 时中文原因
        // 流水线各步中文说明，逐条追加
        public String steps = "";
        // 原图尺寸与裁切框
        public int srcW, srcH, cropL, cropT, cropR, cropB;
        /**
         * Larger of the left-edge and right-edge horizontal drifts between the crop's top and
         * bottom rows; stays 0 when either edge fit fails.
         */
        public float skewPx;         // 透视校正阈值判断用的像素偏移
        public boolean perspectiveApplied;
        // 归一化阶段结果
        public int normLongSide = 0; // 归一化后长边
        public String normDir = "";  // "up" | "down" | "same"（相对裁切尺寸的指向）
        // 线距/谱表估算，过小时提示"再靠近一点"，不阻断
        public int estInterlinePx = -1;  // 估算线距（像素），-1 测不出
        public int estStaffCount = 0;    // 检出五线谱组数
        public boolean tooFar = false;   // 是否判定离得太远
    }

    // ===== 参数 =====
    private static final float CROP_MARGIN_RATIO = 0.02f;   // 墨迹外围保留 2% 边距，别把五线吃掉
    private static final int   INK_LEVEL = 150;             // <150 灰度视为墨迹（五线/符干/音符）
    private static final float SKEW_TRIGGER_PX = 6f;        // 端点偏差 >= 此值才做透视校正

    /**
     * Opens the Uri twice because the bounds-only decode consumes the first stream. Any exception
     * while reading ends in error text built from its message, or from its class name when the
     * message is null.
     */
    public static Result process(Context ctx, Uri uri) {
        Result r = new Result();
        try {
            // 1) 只读边界 → 算下采样倍率，避免 OOM
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            InputStream is = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opt);
            if (is != null) is.close();
            if (opt.outWidth <= 0 || opt.outHeight <= 0) {
                r.error = "无法读取图片尺寸（文件可能不是图片或已损坏）";
                return r;
            }
            // Evaluates to 1600. The loop doubles the sample size until the integer-divided long
            // side fits: for a 4000×3000 photo, 4000/2 = 2000 is still over 1600, 4000/4 = 1000 is
            // not, so sample is 4.
            int targetLong = Math.max(1024, 1600);
            int sample = 1;
            while (Math.max(opt.outWidth, opt.outHeight) / sample > targetLong) sample *= 2;

            // 2) 真正解码（已下采样）
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = sample;
            is = ctx.getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(is, null, o2);
            if (is != null) is.close();
            if (decoded == null) {
                r.error = "图片解码失败（可能不是支持的图片格式）";
                return r;
            }
            r = processBitmap(decoded, targetLong);
            try { decoded.recycle(); } catch (Exception ignore) {}
            return r;
        } catch (Exception e) {
            r.error = "读取图片失败：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
            return r;
        }
    }

    /**
     * 流水线：墨迹外接框裁切→边缘倾斜检测→透视校正→灰度+归一化（长边按 2000，targetLong 不参与）→JPEG ≤900KB，
     * 最后估算线距/谱表。每步说明追加到 steps。
     */
    public static Result processBitmap(Bitmap src, int targetLong) {
        Result r = new Result();
        if (src == null) { r.error = "图片为空"; return r; }
        int sw = src.getWidth(), sh = src.getHeight();
        r.srcW = sw; r.srcH = sh;
        if (sw < 32 || sh < 32) { r.error = "图片太小（" + sw + "×" + sh + "），请重新拍摄"; return r; }
        StringBuilder steps = new StringBuilder();

        // 3) 读取像素
        int[] px = new int[sw * sh];
        src.getPixels(px, 0, sw, 0, 0, sw, sh);

        // 4) 墨迹外接框 → 裁切框（外扩边距）
        int minX = sw, minY = sh, maxX = -1, maxY = -1;
        // Any pixel darker than INK_LEVEL widens the box, so a single dark speck far from the
        // score enlarges the crop.
        for (int y = 0; y < sh; y++) {
            int row = y * sw;
            for (int x = 0; x < sw; x++) {
                if (lum(px[row + x]) < INK_LEVEL) {
                    if (x < minX) minX = x; if (x > maxX) maxX = x;
                    if (y < minY) minY = y; if (y > maxY) maxY = y;
                }
            }
        }
        int cl, ct, cr, cb;
        // Also taken when all ink lies in one column or one row, since max must exceed min; the
        // crop then spans the whole image.
        if (maxX <= minX || maxY <= minY) {
            cl = 0; ct = 0; cr = sw - 1; cb = sh - 1;
            steps.append("裁切:跳过(未检测到墨迹) ");
        } else {
            // The margin scales with the larger side plus 4 px: a 1600×1200 bitmap gives
            // (int)(1600×0.02)+4 = 36 px on each side, clamped to the image edges.
            int mdp = (int) (Math.max(sw, sh) * CROP_MARGIN_RATIO) + 4;
            cl = Math.max(0, minX - mdp); ct = Math.max(0, minY - mdp);
            cr = Math.min(sw - 1, maxX + mdp); cb = Math.min(sh - 1, maxY + mdp);
            steps.append("裁切:").append(cl).append(",").append(ct).append(",")
                 .append(cr).append(",").append(cb).append(" ");
        }
        r.cropL = cl; r.cropT = ct; r.cropR = cr; r.cropB = cb;
        // Crop bounds are inclusive, hence the +1.
        int cw = cr - cl + 1, chh = cb - ct + 1;
        if (cw < 32 || chh < 32) {
            r.error = "裁切后区域太小（" + cw + "×" + chh + "），请重新拍摄"; return r;
        }

        // 5) 拟合左右墨迹边缘直线 x = a·y + b → 上下端点的横向偏差
        float[] topFit = fitEdge(px, sw, sh, cl, ct, cr, cb, true);
        float[] botFit = fitEdge(px, sw, sh, cl, ct, cr, cb, false);
        boolean perspective = false;
        float skew = 0f;
        Bitmap warped = src;
        if (topFit != null && botFit != null) {
            // Evaluates each edge line at the crop's top and bottom rows: topLY and topRY are
            // left-edge x at top and bottom, botLY and botRY are right-edge x at top and bottom.
            float topLY = topFit[0] * ct + topFit[1], topRY = topFit[0] * cb + topFit[1];
            float botLY = botFit[0] * ct + botFit[1], botRY = botFit[0] * cb + botFit[1];
            // Example: a left edge with slope 0.01 over a 1000-row crop drifts 10 px, which meets
            // the 6 px trigger.
            skew = Math.max(Math.abs(topRY - topLY), Math.abs(botRY - botLY));
            if (skew >= SKEW_TRIGGER_PX) {
                // Corners run top-left, top-right, bottom-right, bottom-left, paired with the same
                // order of rectangle corners in dst4, so the warped bitmap is already crop-sized.
                float[] src4 = { topLY, ct, botLY, ct, botRY, cb, topRY, cb };
                float[] dst4 = { 0, 0, cw, 0, cw, chh, 0, chh };
                Bitmap w2 = quadToRect(src, src4, dst4, cw, chh);
                // When no matrix is found, src stays in use and no step note is added.
                if (w2 != null) { warped = w2; perspective = true;
                    steps.append("透视校正:倾斜").append(Math.round(skew)).append("px "); }
            } else {
                steps.append("透视校正:倾斜").append(Math.round(skew)).append("px<阈值,跳过 ");
            }
        }
        r.perspectiveApplied = perspective; r.skewPx = skew;

        // 6) 裁切。若透视校正已产出等大的新 bitmap，就不再 createBitmap
        Bitmap cropped = warped;
        try {
            // Without a warp the crop is cut from src at the inclusive box; a successful warp
            // already measures cw×chh, so no second copy is made.
            if (!perspective || warped.getWidth() != cw || warped.getHeight() != chh) {
                cropped = Bitmap.createBitmap(warped, cl, ct, cw, chh);
            }
        } catch (Exception ignore) { cropped = warped; }
        // 注：cropped 可能 == warped（透视校正得的新图），下游照常用，不单独 recycle

        // 7) 归一化：长边按 2000 等比缩放（上下限见 normalizedSize），同时灰度化。
        int cropLong = Math.max(cw, chh);
        int[] nn = normalizedSize(cw, chh, 2000);
        int ow = nn[0], oh = nn[1];
        int normLong = Math.max(ow, oh);
        r.normLongSide = normLong;
        // Compares long sides: a crop with a 1500 px long side normalized to 2000 gives "up".
        r.normDir = (cropLong == normLong) ? "same" : (normLong > cropLong ? "up" : "down");
        // 灰度 + 等比缩放
        Bitmap gray = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas cv = new android.graphics.Canvas(gray);
        android.graphics.Paint pt = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        // Zero saturation makes the filter write luminance to all three colour channels, so
        // reading one channel later recovers the gray level.
        cm.setSaturation(0f);
        pt.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Separate x and y factors map the whole cropped bitmap onto ow×oh; they differ only
        // through rounding in normalizedSize.
        m.postScale((float) ow / cw, (float) oh / chh);
        cv.drawBitmap(cropped, m, pt);
        steps.append("灰度+归一化").append(r.normDir).append(":").append(ow).append("×").append(oh)
             .append("(").append(cropLong).append("→").append(normLong).append(") ");

        // 8) JPEG：先试 82，超 900KB 逐级降质
        byte[] jpeg = null;
        // 921600 bytes is 900 KB. If even quality 55 exceeds it, the loop ends holding that
        // oversize output, which is still accepted and only noted in steps.
        int[] qs = {82, 74, 64, 55};
        for (int q : qs) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            gray.compress(Bitmap.CompressFormat.JPEG, q, bos);
            jpeg = bos.toByteArray();
            if (jpeg.length <= 921600) {
                steps.append("JPEG:q").append(q);
                break;
            }
            steps.append("JPEG:q").append(q).append("→超限 ");
        }
        // 释放中间图；gray 在线距检测之后再回收。未做透视时 warped 即 src，同样会被回收
        if (cropped != warped) { try { cropped.recycle(); } catch (Exception ignore) {} }
        // gray is always a new bitmap, so warped is always recycled here; without a warp that is
        // src itself, which must not be drawn from afterwards.
        if (warped != gray) { try { warped.recycle(); } catch (Exception ignore) {} }
        if (jpeg == null || jpeg.length == 0) {
            try { gray.recycle(); } catch (Exception ignore) {}
            r.error = "图片压缩失败"; return r;
        }

        // ok and the JPEG are set before staff measurement, so a failure inside the metrics block
        // leaves a usable result with the estimate fields at their defaults.
        r.ok = true; r.jpeg = jpeg; r.imgFp = PhotoOcrContract.imgFingerprint(jpeg);
        r.outW = ow; r.outH = oh; r.steps = steps.toString().trim();
        // ===== 线距/谱表检测 → 过远时提示"再靠近一点" =====
        try {
            int np = ow * oh; int[] gpx = new int[np];
            gray.getPixels(gpx, 0, ow, 0, 0, ow, oh);
            // Keeps only the lowest (blue) byte, which equals the gray level after desaturation,
            // so measure receives values 0..255.
            for (int i = 0; i < np; i++) gpx[i] &= 0xff;
            PhotoStaffMetrics.Metrics sm = PhotoStaffMetrics.measure(gpx, ow, oh);
            r.estInterlinePx = sm.interlinePx; r.estStaffCount = sm.staffCount; r.tooFar = sm.tooFar;
            // Rebuilds steps with the metrics after a " ; " separator; an interline of -1 is shown
            // as 测不出.
            r.steps = (steps.append(" ; 线距=")
                .append(sm.interlinePx < 0 ? "测不出" : sm.interlinePx + "px")
                .append(" 谱表=").append(sm.staffCount)
                .append(sm.tooFar ? " ⇒离得太远(再靠近一点)" : "")).toString().trim();
        } catch (Exception ignore) {}
        try { gray.recycle(); } catch (Exception ignore) {}
        return r;
    }

    /** 按步长逐行找最左（fromLeft）或最右的墨迹点，最小二乘拟合 x = a·y + b；返回 {a, b}，样本不足或退化时返回 null。 */
    private static float[] fitEdge(int[] px, int w, int h, int l, int t, int r, int b, boolean fromLeft) {
        // Samples about 120 rows: a crop spanning rows 0..1199 gives step 1199/120 = 9.
        int step = Math.max(1, (b - t) / 120);
        double sumYY = 0, sumY = 0, sumXY = 0, sumX = 0, n = 0;
        for (int y = t; y <= b; y += step) {
            int row = y * w;
            int hit = -1;
            if (fromLeft) {
                for (int x = l; x <= r; x++) {
                    if (lum(px[row + x]) < INK_LEVEL) { hit = x; break; }
                }
            } else {
                for (int x = r; x >= l; x--) {
                    if (lum(px[row + x]) < INK_LEVEL) { hit = x; break; }
                }
            }
            if (hit >= 0) {
                sumY += y; sumX += hit; sumXY += (double) y * hit; n += 1; sumYY += (double) y * y;
            }
        }
        // Fewer than 8 hits, or all hits on one row (zero denominator), give no usable slope.
        if (n < 8) return null;
        double den = sumYY * n - sumY * sumY;
        if (Math.abs(den) < 1e-6) return null;
        // Ordinary least squares: a = (nΣxy − ΣyΣx)/(nΣyy − (Σy)²), then b = (Σx − aΣy)/n.
        double a = (sumXY * n - sumY * sumX) / den;
        return new float[]{ (float) a, (float) ((sumX - sumY * a) / n) };
    }

    /** ARGB → 亮度（0..255），权重 0.299/0.587/0.114。 */
    private static int lum(int c) {
        // Integer weights per thousand, with alpha ignored; white gives (255×114 + 255×587 +
        // 255×299)/1000 = 255, so the result stays within 0..255.
        return ((c & 0xff) * 114 + ((c >> 8 & 0xff) * 587 + (c >> 16 & 0xff) * 299)) / 1000;
    }

    /** 归一化尺寸：等比使长边 == round(targetLong)（<=0 时按 2000），长边超 4000 则压回 4000，短边不足 600 则放大到 600。 */
    public static int[] normalizedSize(int w, int h, int targetLong) {
        if (targetLong <= 0) targetLong = 2000;
        // Non-positive sizes are returned unscaled as max(1, value).
        if (w <= 0 || h <= 0) return new int[]{ Math.max(1, w), Math.max(1, h) };
        float s = (float) targetLong / Math.max(w, h);
        int ow = Math.max(1, Math.round(w * s));
        int oh = Math.max(1, Math.round(h * s));
        // The 4000 cap runs before the 600 floor, so the floor decides the final size: 3000×400
        // scales to 2000×267, then by 600/267 to 4494×600.
        if (Math.max(ow, oh) > 4000) {
            float k = 4000f / Math.max(ow, oh);
            ow = Math.max(1, Math.round(ow * k));
            oh = Math.max(1, Math.round(oh * k));
        }
        if (Math.min(ow, oh) < 600) {
            float k = 600f / Math.min(ow, oh);
            ow = Math.round(ow * k);
            oh = Math.round(oh * k);
        }
        return new int[]{ Math.max(1, ow), Math.max(1, oh) };
    }

    /** 把四边形 from 透视映射到 w×h 的矩形 to；失败返回 null。 */
    private static Bitmap quadToRect(Bitmap src, float[] from, float[] to, int w, int h) {
        try {
            Matrix m = new Matrix();
            // With four point pairs setPolyToPoly computes a full perspective matrix; it returns
            // false when no such matrix maps the points.
            if (!m.setPolyToPoly(from, 0, to, 0, 4)) return null;
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
