/*
 * Turns a user-picked content URI into page bitmaps and, for scan-like pages, into a compressed
 * grayscale JPEG. The caller first runs inspect to get the file's name, size, kind and page count.
 * Then, per page, it calls renderPdfPage (PDF pages always take the scan branch) or loadImage
 * (images, whose branch classifyBitmap chooses). A scan-branch bitmap can then go to
 * processScanBitmap, while the caller keeps ownership of the bitmap it passes in. Sizing,
 * classification and note text come from PhotoScanPlan; this class opens, decodes, renders and
 * draws, and reports most failures through ok and error fields instead of throwing.
 */
package com.alsanex.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 「把导入的东西变成一页待扫的图」的 Android 实现层。
 *
 * 覆盖三种输入（见 PhotoScanPlan.kindOf）：
 *   · 图片 → android.graphics.BitmapFactory，先读边界、按需降采样再真正解码，防大图吃满内存。
 *   · PDF  → android.graphics.pdf.PdfRenderer，离线逐页按 300dpi 渲染。
 *   · 不支持的格式 → 给出 PhotoScanPlan.unsupportedReason 的提示。
 *
 * 纯解析 / 纯数学在同包 PhotoScanPlan；本类只做 Android 的开/读/渲染。
 */
public final class PhotoScanImport {

    /**
     * Only static members are used, so the constructor is closed off.
     */
    private PhotoScanImport() {}

    /** 大图防爆内存：长边超过它就按 2^k 降采样解码。 */
    public static final int DECODE_MAX_SIDE = 5000;

    /** 一次"读取/检查"的结果（纯信息，不含 Bitmap）。 */
    public static final class Plan {
        /**
         * Set only after the kind check and, for PDFs, a successful page count; otherwise error
         * holds the reason.
         */
        public boolean ok;
        public String error = "";          // 不能处理时的人话原因
        public String displayName = "";
        /**
         * Stays -1 when the provider gives no size column or the query fails.
         */
        public long sizeBytes = -1L;
        /**
         * Holds the value from PhotoScanPlan.kindOf; selfCheck expects 1 for PDF, 2 for PNG and 0
         * for unsupported.
         */
        public int kind = 0;
        public boolean isPdf;
        public int pageCount = 1;          // PDF 总页数（超上限时已 clamp 到 100；图恒为 1）
    }

    /** 一次"渲染/解码后"要交给预览用的产物。 */
    public static final class Loaded {
        public boolean ok;
        public String error = "";
        public Bitmap bitmap;
        /** 这一页的真实像素尺寸（PDF 渲染后 / 图本身）。 */
        public int rawW, rawH;
        public String pageNote = "";       // 给用户看的"第 N 页（共 M 页）"等
        /** 单页分支判定：true=走扫描件分支。 */
        public boolean isScan;
        /** 分支依据的人话说明。 */
        public String branchNote = "";
    }

    /** 扫描件判别前先把长边降采样到这个尺寸。 */
    public static final int CLASSIFY_PROBE_SIDE = 600;

    /**
     * 对一个 bitmap 跑扫描件判别（PhotoScanPlan.classifyScan，长边降采样）。
     * 任何异常都降级为照片分支，绝不抛。
     */
    public static PhotoScanPlan.ScanScore classifyBitmap(Bitmap bmp) {
        // Works on a shrunken copy so the classifier sees at most about 600 px on the long side,
        // whatever the source size.
        try {
            int w = bmp.getWidth(), h = bmp.getHeight();
            int side = Math.max(w, h);
            if (side > CLASSIFY_PROBE_SIDE) {             // 降采样到长边 600
                double k = CLASSIFY_PROBE_SIDE / (double) side;
                // Example: 4000×3000 gives k = 0.15, so the probe is 600×450. A 6000×100 strip
                // would round to 600×10, and the floor lifts the short side to 16.
                w = Math.max(16, (int) Math.round(w * k));
                h = Math.max(16, (int) Math.round(h * k));
            }
            Bitmap probe = Bitmap.createScaledBitmap(bmp, w, h, true);
            // The buffers are sized from the possibly reduced w and h, so they match the probe,
            // not the source.
            int[] px = new int[w * h];
            probe.getPixels(px, 0, w, 0, 0, w, h);
            int[] gray = new int[w * h];
            for (int i = 0; i < px.length; i++) gray[i] = lum(px[i]);
            // The guard stops the caller's bitmap from being recycled when the scaling call hands
            // back the source object itself.
            if (probe != bmp) try { probe.recycle(); } catch (Exception e) {}
            return PhotoScanPlan.classifyScan(gray, w, h);
        } catch (Exception e) {
            // Catches only Exception, so an OutOfMemoryError from the probe still propagates; any
            // caught failure yields a photo-branch score whose reasons carry the message.
            PhotoScanPlan.ScanScore s = new PhotoScanPlan.ScanScore();
            s.isScan = false;   // 走照片分支
            s.reasons = "判别失败(" + msg(e) + ") ⇒ 保守走照片分支";
            return s;
        }
    }

    // ========== 轻处理扫描件分支 ==========
    // 裁白边 → 灰度化 → 归一化尺寸 → JPEG 压缩；不做透视校正。

    /**
     * 扫描件分支单页轻处理。
     * 流程：裁白边（scanTrimBox） → 灰度化 → 归一化尺寸（scanOutputSize） →
     *      按 SCAN_JPEG_QUALITIES 依次压 JPEG，取首个 ≤900KB 的 → 测线距/谱表数。
     *
     * @param bmp       已解码的一页（调用方负责回收）
     * @param decodeTag 解码/降采样备注（可 null/空）
     * @return 永不空；ok=false 时 error 给人话
     */
    public static PhotoPreprocess.Result processScanBitmap(Bitmap bmp, String decodeTag) {
        PhotoPreprocess.Result r = new PhotoPreprocess.Result();
        if (bmp == null) { r.error = "图片为空"; return r; }
        int srcW = bmp.getWidth(), srcH = bmp.getHeight();
        r.srcW = srcW; r.srcH = srcH;
        // Rejects anything under 32 px on either side before allocating pixel buffers; the same
        // limit guards the trimmed size below.
        if (srcW < 32 || srcH < 32) { r.error = "图片太小（" + srcW + "×" + srcH + "）"; return r; }

        StringBuilder steps = new StringBuilder();
        if (decodeTag != null && !decodeTag.isEmpty()) steps.append(decodeTag).append(" ");
        steps.append("分支:扫描件轻处理 ");

        // ① 灰度：getPixels 取像素过 lum() 算亮度，灰度像素供 ② 裁白边用。
        int[] px = new int[srcW * srcH];
        try {
            // Catches Throwable so an OutOfMemoryError while copying pixels becomes a readable
            // error instead of a crash.
            bmp.getPixels(px, 0, srcW, 0, 0, srcW, srcH);
        } catch (Throwable memErr) {
            r.error = "内存不足：这一张 " + srcW + "×" + srcH + " 太大，请改用较低分辨率的扫描件";
            return r;
        }
        int[] gray = new int[px.length];
        for (int i = 0; i < px.length; i++) gray[i] = lum(px[i]);
        steps.append("灰度 ");

        // ② 裁白边（在灰度像素上做，白阈值 240）。
        int[] tb = PhotoScanPlan.scanTrimBox(gray, srcW, srcH, 240);
        int cL = tb[0], cT = tb[1], cR = tb[2], cB = tb[3];
        // Trimmed is false only when the box reaches every edge. Example: for 1000×800, the box
        // (0,0,999,799) counts as no trim.
        boolean trimmed = !(cL <= 0 && cT <= 0 && cR >= srcW - 1 && cB >= srcH - 1);
        // The crop fields record the box scanTrimBox returned, even if the fallback below then
        // uses the whole image.
        r.cropL = cL; r.cropT = cT; r.cropR = cR; r.cropB = cB;
        steps.append(trimmed ? ("裁白边:" + cL + "," + cT + "," + cR + "," + cB + " ") : "裁白边:跳过(已是最紧/裁过头) ");
        int cW = cR - cL + 1, cH = cB - cT + 1;
        // If trimming leaves less than 32 px on a side, the whole source is used instead.
        if (cW < 32 || cH < 32) { cL = 0; cT = 0; cW = srcW; cH = srcH; }   // 裁得过头回退全图

        // 扫描件不做透视校正。
        r.perspectiveApplied = false; r.skewPx = 0f;
        steps.append("透视校正:不做(扫描件) ");

        // ③ 归一化尺寸：形状保持，目标尺寸由 scanOutputSize 给出。
        int[] outWH = PhotoScanPlan.scanOutputSize(cW, cH);
        int outW = outWH[0], outH = outWH[1];
        r.normLongSide = Math.max(outW, outH);
        int srcLong = Math.max(cW, cH);
        // Example: a 2480×3508 crop whose scanOutputSize long side is 3000, as selfCheck expects,
        // gives "down"; equal long sides give "same".
        r.normDir = (r.normLongSide == srcLong) ?
                "same" : (r.normLongSide > srcLong ? "up" : "down");
        boolean resize = outW != cW || outH != cH;

        Bitmap scaled = null;
        try {
            if (resize) {
                // 先裁出有效区，再去饱和 + 缩放画到目标画布。
                Bitmap crop = Bitmap.createBitmap(bmp, cL, cT, cW, cH);
                scaled = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaled);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 makes every drawn pixel have equal red, green and blue, which step
                // ⑤ relies on.
                cm.setSaturation(0f);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                Matrix scale = new Matrix();
                // Scales each axis on its own, e.g. 2480→2121 wide and 3508→3000 high, so small
                // rounding in outW/outH never leaves an unpainted edge.
                scale.postScale((float) outW / cW, (float) outH / cH);
                canvas.drawBitmap(crop, scale, paint);
                // Recycles the intermediate crop but never the caller's bitmap, which the crop
                // call may hand back when the rectangle covers all of it.
                if (crop != bmp) try { crop.recycle(); } catch (Exception e) {}
            } else {
                // 尺寸不变：只把裁剪区去饱和画过去。
                scaled = Bitmap.createBitmap(cW, cH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaled);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0f);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                // The source rectangle picks the trimmed area directly, so no intermediate crop
                // bitmap is needed when the size is unchanged.
                canvas.drawBitmap(bmp, new Rect(cL, cT, cL + cW, cT + cH), new Rect(0, 0, cW, cH), paint);
            }
            steps.append("灰度+尺寸").append(r.normDir).append(":").append(outW).append("×").append(outH)
                    .append("(").append(srcLong).append("→").append(r.normLongSide).append(") ");

            // ④ JPEG 依次按 SCAN_JPEG_QUALITIES 压，取首个 ≤900KB（921600 字节）。
            byte[] jpeg = null;
            // Tries each quality in array order and stops at the first result within 921600 bytes
            // (900×1024). If none fits, jpeg keeps the last attempt's bytes.
            for (int qi = 0; qi < PhotoScanPlan.SCAN_JPEG_QUALITIES.length; qi++) {
                int q = PhotoScanPlan.SCAN_JPEG_QUALITIES[qi];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, q, bos);
                jpeg = bos.toByteArray();
                if (jpeg.length <= 921600) { steps.append("JPEG:q").append(q); break; }
                steps.append("JPEG:q").append(q).append("→超限 ");
            }
            // Only an empty array or an empty quality list reaches this error; an oversize last
            // attempt does not.
            if (jpeg == null || jpeg.length == 0) { r.error = "图片压缩失败"; return r; }

            r.ok = true;
            r.jpeg = jpeg;
            // The fingerprint is taken from the final JPEG bytes, so any change in quality or size
            // changes it.
            r.imgFp = PhotoOcrContract.imgFingerprint(jpeg);
            r.outW = outW; r.outH = outH;
            r.steps = steps.toString().trim();
            // ⑤ 在输出图上测线距 / 谱表数 / 是否离得太远；测不出不影响结果。
            int n = outW * outH;
            try {
                int[] gray2 = new int[n];
                scaled.getPixels(gray2, 0, outW, 0, 0, outW, outH);
                // After desaturation the low byte (blue) equals the gray level, so masking it is
                // enough.
                for (int i = 0; i < n; i++) gray2[i] &= 0xFF;   // 已去饱和，取一个通道即灰度
                PhotoStaffMetrics.Metrics metrics = PhotoStaffMetrics.measure(gray2, outW, outH);
                r.estInterlinePx = metrics.interlinePx;
                r.estStaffCount = metrics.staffCount;
                r.tooFar = metrics.tooFar;
                steps.append(" ; 线距=").append(metrics.interlinePx < 0 ? "测不出" : metrics.interlinePx + "px");
                steps.append(" 谱表=").append(metrics.staffCount);
                steps.append(metrics.tooFar ? " ⇒离得太远(再靠近一点)" : "");
            } catch (Throwable te) { /* 测不出时保持默认值 */ }
            // Rebuilt so the steps text also carries the metrics notes appended after the first
            // assignment.
            r.steps = steps.toString().trim();
            return r;
        } catch (Throwable e) {
            r.error = "处理扫描件失败：" + msg(e);
            return r;
        } finally {
            // The result carries only JPEG bytes, so the working bitmap is recycled on every exit,
            // including success.
            if (scaled != null) try { scaled.recycle(); } catch (Exception e) {}
        }
    }

    /** 解码前的体检：拿文件名/大小/种类，算出"要处理几页"。 */
    public static Plan inspect(Context ctx, Uri uri) {
        Plan p = new Plan();
        try {
            if (uri == null) { p.error = "没有拿到文件"; return p; }
            String name = displayName(ctx, uri);
            String mime = "";
            // If getType throws, mime stays ""; it can also come back null, which kindOf is given
            // as-is.
            try { mime = ctx.getContentResolver().getType(uri); } catch (Exception e) {}
            p.displayName = name == null || name.isEmpty() ? "（未知文件名）" : name;
            p.sizeBytes = sizeOf(ctx, uri);
            // 按文件名/MIME 判种类：0=不支持，1=PDF，其余按单张图处理。
            p.kind = PhotoScanPlan.kindOf(name, mime);
            if (p.kind == 0) {
                p.error = PhotoScanPlan.unsupportedReason(name);
                return p;
            }
            if (p.kind == 1) {
                // PDF：真开一下取页数（同时验证内容合法）。
                p.isPdf = true;
                // -1 means the renderer could not open the file, so corrupt or encrypted PDFs are
                // caught here before any page is rendered.
                int total = pdfPageCount(ctx, uri);
                if (total <= 0) {
                    p.error = "这个 PDF 打不开或没有页面（也可能是加密/损坏的文件）";
                    return p;
                }
                // Example: a 250-page PDF gives pageCount 100 and still counts as ok.
                p.pageCount = Math.min(total, 100);
                if (total > 100) {
                    // 不算整体失败：只处理前 100 页。
                    p.error = "";
                }
            } else {
                p.pageCount = 1;
            }
            p.ok = true;
            return p;
        } catch (Exception e) {
            p.error = "读取文件信息失败：" + msg(e);
            return p;
        }
    }

    /** 读出 PDF 总页数；读不开返回 -1。 */
    public static int pdfPageCount(Context ctx, Uri uri) {
        ParcelFileDescriptor pfd = null;
        PdfRenderer pr = null;
        try {
            pfd = ctx.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return -1;
            pr = new PdfRenderer(pfd);
            return pr.getPageCount();
        } catch (Exception e) {
            return -1;
        } finally {
            // The renderer is closed before its descriptor.
            if (pr != null) try { pr.close(); } catch (Exception e2) {}
            if (pfd != null) try { pfd.close(); } catch (Exception e3) {}
        }
    }

    public static boolean pdfSupported() {
        // Returns true unconditionally; no API-level check is made before PdfRenderer is used.
        return true;
    }

    /** 把第 pageIdx 页（0 起）渲染成预览用 Bitmap。耗内存的活，调用方调在工作线程。 */
    public static Loaded renderPdfPage(Context ctx, Uri uri, int pageIdx) {
        Loaded out = new Loaded();
        ParcelFileDescriptor pfd = null;
        PdfRenderer pr = null;
        PdfRenderer.Page page = null;
        try {
            pfd = ctx.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) { out.error = "PDF 打不开（没有读取权限？请重新选一次文件）"; return out; }
            pr = new PdfRenderer(pfd);
            int total = pr.getPageCount();
            if (total <= 0) { out.error = "PDF 没有页面"; return out; }
            // Out-of-range indexes are clamped, not rejected. Example: index 7 of 5 pages renders
            // page index 4, and −2 renders index 0.
            pageIdx = Math.max(0, Math.min(pageIdx, total - 1));
            page = pr.openPage(pageIdx);

            // 目标像素：按页尺寸和 300dpi 换算。
            int[] wh = PhotoScanPlan.pdfPixelSize(page.getWidth(), page.getHeight(), 300);
            out.rawW = wh[0]; out.rawH = wh[1];
            out.pageNote = PhotoScanPlan.pageProgressNote(pageIdx, total);

            // A null bitmap means both allocation tries failed, which is turned into a sized
            // out-of-memory message.
            Bitmap bmp = createRenderBitmap(wh[0], wh[1]);
            if (bmp == null) {
                out.error = "内存不足：这一页在 300dpi 下有 " + wh[0] + "×" + wh[1]
                        + "，请换台内存更大的设备或用图片导入";
                return out;
            }
            // 先铺白底再渲染。
            try { Canvas __bgC = new Canvas(bmp); __bgC.drawColor(Color.WHITE); } catch (Exception e) {}
            // With no clip and no transform, the page is scaled to fill the whole bitmap at the
            // 300 dpi size computed above.
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            out.bitmap = bmp;
            // PDF 页一律走扫描件分支。
            out.isScan = true; out.branchNote = "PDF 第 " + (pageIdx+1) + " 页 @300dpi 渲染 "
                    + wh[0] + "×" + wh[1] + " ⇒ 扫描件分支（" + PhotoScanPlan.branchNote(true) + "）";
            out.ok = true;
        } catch (Exception e) {
            out.error = "渲染 PDF 失败：" + msg(e);
        } finally {
            // Closes in reverse order of opening: page, then renderer, then descriptor, since a
            // page must be closed before its renderer.
            if (page != null) try { page.close(); } catch (Exception e2) {}
            if (pr != null) try { pr.close(); } catch (Exception e3) {}
            if (pfd != null) try { pfd.close(); } catch (Exception e4) {}
        }
        return out;
    }

    /** 读图片：先读边界量尺寸，再按需降采样真解码。耗内存 → 在工作线程调。 */
    public static Loaded loadImage(Context ctx, Uri uri) {
        Loaded out = new Loaded();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first stream is used only for the bounds pass and is closed; a second stream is
            // opened for the real decode, because the first has already been read.
            InputStream is = ctx.getContentResolver().openInputStream(uri);
            try { BitmapFactory.decodeStream(is, null, bounds); }
            finally { if (is != null) is.close(); }
            // The bounds pass leaves outWidth/outHeight non-positive when the stream cannot be
            // parsed as an image, or when it could not be opened.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                out.error = "读不出图片尺寸（文件不是图片、已损坏，或没有读取权限）";
                return out;
            }
            int sample = 1;
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            while (side / sample > DECODE_MAX_SIDE) sample *= 2;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = sample;
            is = ctx.getContentResolver().openInputStream(uri);
            Bitmap bmp;
            try { bmp = BitmapFactory.decodeStream(is, null, opt); }
            finally { if (is != null) is.close(); }
            if (bmp == null) { out.error = "图片解码失败（格式不支持或文件损坏）"; return out; }
            out.bitmap = bmp;
            out.rawW = bmp.getWidth(); out.rawH = bmp.getHeight();
            out.pageNote = "第 1 页（共 1 页）";
            // 单页分支判定：长边降采样到 CLASSIFY_PROBE_SIDE 再判。
            PhotoScanPlan.ScanScore sc = classifyBitmap(bmp);
            out.isScan = sc.isScan;
            out.branchNote = sc.shortText() + " ⇒ " + sc.reasons;
            out.ok = true;
        } catch (Exception e) {
            out.error = "读取图片失败：" + msg(e);
        }
        return out;
    }

    /** 渲染页用 ARGB_8888（页面渲染只接受这种格式），失败再试一次，都不行返回 null。 */
    private static Bitmap createRenderBitmap(int w, int h) {
        try {
            // PdfRenderer.Page.render accepts only ARGB_8888 bitmaps, 4 bytes per pixel; an A4
            // page at 300dpi (2480×3508) is about 34.8 MB.
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            try { return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
            catch (Throwable t2) { return null; }
        }
    }

    /**
     * Falls back to the exception's simple class name when there is no message, e.g.
     * "NullPointerException", and to a generic text for null.
     */
    private static String msg(Throwable e) {
        String m = e == null ? null : e.getMessage();
        return (m == null || m.isEmpty()) ? (e == null ? "未知错误" : e.getClass().getSimpleName()) : m;
    }

    // ========== ContentResolver 小工具 ==========

    private static String displayName(Context ctx, Uri uri) {
        Cursor c = null;
        try {
            // Asks the provider for the display-name column only; a missing column, empty cursor
            // or query failure falls through to the URI's last path segment.
            c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return c.getString(idx);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) try { c.close(); } catch (Exception e2) {}
        }
        String last = uri.getLastPathSegment();
        // Returns "" rather than null, so callers can test isEmpty.
        return last == null ? "" : last;
    }

    /**
     * Returns the provider's SIZE column, or -1 when the size cannot be read.
     */
    private static long sizeOf(Context ctx, Uri uri) {
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.SIZE);
                if (idx >= 0) return c.getLong(idx);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) try { c.close(); } catch (Exception e2) {}
        }
        return -1L;
    }

    /** BT.601 亮度（0..255）。 */
    private static int lum(int c) {
        // Weights 299/587/114 over 1000 keep the result in 0..255. Example: white gives 255 and
        // pure red gives 76245/1000 = 76.
        return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
    }

    // ========== 自检（纯数学，不依赖真 PDF 解码）==========

    public static String selfCheck() {
        // Returns "" when every check passes, otherwise the message for the first failure; it also
        // catches Throwable so a crash becomes a message.
        try {
            int[] a4 = PhotoScanPlan.a4At300dpi();
            if (a4[0] != 2480 || a4[1] != 3508) return "A4@300dpi 应为 2480×3508，实得 " + a4[0] + "×" + a4[1];
            // These three cases cover shrinking, keeping and enlarging the long side in
            // scanOutputSize.
            int[] down = PhotoScanPlan.scanOutputSize(2480, 3508);   // 长边超上限 → 缩到 3000，形状保持
            if (Math.max(down[0], down[1]) != 3000)
                return "A4 扫描件应缩到长边 3000，实得 " + Math.max(down[0], down[1]);
            int[] keep = PhotoScanPlan.scanOutputSize(2000, 2600);    // 长边 2600 落在区间内 → 原样不动
            if (keep[0] != 2000 || keep[1] != 2600) return "长边 2600 落在区间内应原样，实得 " + keep[0] + "×" + keep[1];
            int[] up = PhotoScanPlan.scanOutputSize(1000, 1400);      // 长边 1400 → 放大到 2400
            if (Math.max(up[0], up[1]) != 2400)
                return "长边 1400 应放大到 2400，实得 " + Math.max(up[0], up[1]);
            // 种类判定纯函数：1=PDF，2=图片，0=不支持
            if (PhotoScanPlan.kindOf("a.PDF", null) != 1) return "PDF 判定失败";
            if (PhotoScanPlan.kindOf("a.png", null) != 2) return "PNG 判定失败";
            if (PhotoScanPlan.kindOf("a.tif", null) != 0) return "TIFF 应判不支持";
            // 合成样本 200×200：扫描件=近白底+每 25 列一条黑线；照片=从左到右渐暗的底+灰线。
            int[] scanSample = new int[200 * 200];
            int[] photoSample = new int[200 * 200];
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    int idx = y * 200 + x;
                    // Columns 0, 25, …, 175 are dark, giving eight black lines per row on a 252
                    // background.
                    scanSample[idx] = x % 25 == 0 ? 0 : 252;
                    // The photo background falls from 245 at the left to about 186 at the right,
                    // with dark lines at 70.
                    int v = 245 - (int) (x * 60.0 / 200);
                    if (x % 25 == 0) v = 70;
                    photoSample[idx] = v;
                }
            }
            if (!PhotoScanPlan.classifyScan(scanSample, 200, 200).isScan) return "扫描件样本未判为扫描件";
            if (PhotoScanPlan.classifyScan(photoSample, 200, 200).isScan) return "照片样本被误判为扫描件";
            return "";
        } catch (Throwable t) {
            return "自检异常：" + msg(t);
        }
    }
}
