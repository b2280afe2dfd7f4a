/*
 * Draws a fixed-size score-report image, saves it as a PNG and hands it to the system share sheet.
 * generateCard paints from top to bottom and carries a running y coordinate, so each block sits
 * below the one before and optional blocks shift everything after them. saveToPictures writes the
 * bitmap to app storage and returns the file, or null on failure. shareImage turns that file into
 * a content URI and opens a chooser.
 */
package com.alsanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享成绩单图片生成器
 * Canvas绘制美观的训练成绩卡片
 */
public final class ShareCardGenerator {

    /**
     * The private constructor blocks instances, since the class has only static helpers.
     */
    private ShareCardGenerator() {}

    /**
     * 生成训练成绩分享卡片
     * @param headerTitle 卡片标题
     * @param pieceTitle 教谱标题
     * @param score      综合评分(0-100)
     * @param scores     维度评分(最多绘制5维)
     * @param labels     维度标签
     * @param endTime    结束时间字符串
     * @return 生成的Bitmap
     */
    public static Bitmap generateCard(String headerTitle, String pieceTitle,
            int score, float[] scores, String[] labels, String endTime) {
        // The canvas is always 1080×1440 ARGB_8888 whatever the screen size, and every coordinate
        // below is an absolute pixel in that space.
        int W = 1080, H = 1440;
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // 背景
        Paint bg = new Paint();
        bg.setColor(0xFF0B0B14); // 深空蓝紫
        c.drawRect(0, 0, W, H, bg);

        // 紫色顶栏
        Paint bar = new Paint();
        bar.setColor(0xFF6C5CE7);
        c.drawRect(0, 0, W, 12, bar);

        float cx = W / 2f;

        // 标题
        Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
        title.setColor(0xFFE8E8F0);
        title.setTextSize(52);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextAlign(Paint.Align.CENTER);
        c.drawText(headerTitle, cx, 100, title);

        // 教谱名
        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(0xFFA0A0B8);
        sub.setTextSize(34);
        sub.setTextAlign(Paint.Align.CENTER);
        c.drawText("曲目 · " + pieceTitle, cx, 170, sub);

        // 结束时间
        float y = 220;
        // The date line is optional, and when present it pushes everything below it down by 50 px.
        // For example, the ring centre ends at 220+50+40=310 with a date and at 260 without one.
        if (endTime != null && !endTime.isEmpty()) {
            c.drawText(endTime, cx, y, sub);
            y += 50;
        }

        // 分数圆形环
        y += 40;
        float ringR = 160;
        // This is the ring's bounding square, centred on (cx, y) with a 160 px radius. The 24 px
        // stroke straddles that circle.
        RectF ringRect = new RectF(cx - ringR, y - ringR, cx + ringR, y + ringR);

        // 环背景
        Paint ringBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringBg.setStyle(Paint.Style.STROKE);
        ringBg.setStrokeWidth(24);
        ringBg.setColor(0xFF252538);
        c.drawArc(ringRect, 0, 360, false, ringBg);

        // 分数进度
        Paint ringFg = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringFg.setStyle(Paint.Style.STROKE);
        ringFg.setStrokeWidth(24);
        // There are three colour bands: 90 and up, 70 to 89, and below 70.
        ringFg.setColor(score >= 90 ? 0xFF00CEC9 : score >= 70 ? 0xFF6C5CE7 : 0xFFFDCB6E);
        ringFg.setStrokeCap(Paint.Cap.ROUND);
        // The progress arc starts at -90 degrees (12 o'clock) and runs clockwise. The score is
        // capped at 100, so 85 gives 0.85×360 = 306 degrees and 120 draws a full circle.
        float sweep = Math.min(1f, score / 100f) * 360;
        c.drawArc(ringRect, -90, sweep, false, ringFg);

        // 分数数字
        Paint scoreText = new Paint(Paint.ANTI_ALIAS_FLAG);
        scoreText.setColor(0xFFE8E8F0);
        scoreText.setTextSize(96);
        scoreText.setTypeface(Typeface.DEFAULT_BOLD);
        scoreText.setTextAlign(Paint.Align.CENTER);
        // The baseline is set 34 px below the centre so the 96 px digits sit about mid-ring. The
        // "分" unit below shares that baseline, 70 px right of centre.
        c.drawText(String.valueOf(score), cx, y + 34, scoreText);

        Paint unit = new Paint(Paint.ANTI_ALIAS_FLAG);
        unit.setColor(0xFFA0A0B8);
        unit.setTextSize(28);
        unit.setTextAlign(Paint.Align.CENTER);
        c.drawText("分", cx + 70, y + 34, unit);

        // 5维评分条
        y += ringR + 90;
        if (scores != null && labels != null) {
            int[] colors = {0xFF00CEC9, 0xFF74B9FF, 0xFFFFC107, 0xFF9C27B0, 0xFFFF5722};
            // At most five rows are drawn, one for each entry of scores. labels is read at the
            // same index, so it needs at least as many entries as there are rows.
            for (int i = 0; i < Math.min(5, scores.length); i++) {
                // The value is clamped to 0–100 so the bar never overruns or inverts its 440 px
                // track.
                float s = Math.max(0, Math.min(100, scores[i]));
                // 标签
                Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
                label.setColor(0xFFB0B0C0);
                label.setTextSize(30);
                label.setTextAlign(Paint.Align.LEFT);
                c.drawText(labels[i], 120, y + 28, label);

                // 条背景
                RectF barBg = new RectF(360, y, 800, y + 20);
                Paint barBgP = new Paint(Paint.ANTI_ALIAS_FLAG);
                barBgP.setColor(0xFF252538);
                c.drawRoundRect(barBg, 10, 10, barBgP);

                // 条进度
                float barW = 440 * (s / 100f);
                RectF barFg = new RectF(360, y, 360 + barW, y + 20);
                Paint barFgP = new Paint(Paint.ANTI_ALIAS_FLAG);
                barFgP.setColor(colors[i % colors.length]);
                c.drawRoundRect(barFg, 10, 10, barFgP);

                // 分数
                Paint val = new Paint(Paint.ANTI_ALIAS_FLAG);
                val.setColor(0xFFE8E8F0);
                val.setTextSize(28);
                val.setTextAlign(Paint.Align.RIGHT);
                c.drawText(String.format("%.0f", s), 880, y + 28, val);

                y += 52;
            }
        }

        // 底部水印
        y += 60;
        Paint line = new Paint();
        line.setColor(0xFF252538);
        line.setStrokeWidth(2);
        c.drawLine(120, y, W - 120, y, line);

        y += 40;
        Paint wm = new Paint(Paint.ANTI_ALIAS_FLAG);
        wm.setColor(0xFF6C5CE7);
        wm.setTextSize(36);
        wm.setTypeface(Typeface.DEFAULT_BOLD);
        wm.setTextAlign(Paint.Align.CENTER);
        c.drawText("练伴AI音乐", cx, y, wm);

        y += 46;
        Paint wm2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wm2.setColor(0xFFA0A0B8);
        wm2.setTextSize(26);
        wm2.setTextAlign(Paint.Align.CENTER);
        c.drawText("关注公众号 · 领取免费陪练资料", cx, y, wm2);

        y += 40;
        Paint wm3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wm3.setColor(0xFF4A4A5E);
        wm3.setTextSize(24);
        wm3.setTextAlign(Paint.Align.CENTER);
        c.drawText("练伴pro · 专业AI智能陪练", cx, y, wm3);

        return bmp;
    }

    /**
     * 将图片保存为PNG文件，失败时返回null
     */
    public static File saveToPictures(Context ctx, Bitmap bmp, String filename) {
        try {
            // The app-specific external Pictures directory needs no storage permission.
            // getExternalFilesDir returns null when external storage is unavailable, and the cache
            // directory is used instead. A file with the same name is overwritten.
            File dir = ctx.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (dir == null) dir = ctx.getCacheDir();
            File f = new File(dir, filename + ".png");
            FileOutputStream fos = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return f;
        } catch (Exception e) {
            // Any failure, such as an I/O error, gives null instead of an exception, so callers
            // must check for null before sharing.
            return null;
        }
    }

    /**
     * 触发系统分享图片
     */
    public static void shareImage(Context ctx, File imageFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared for the app whose paths cover the file's directory. Otherwise getUriForFile
            // throws, and the catch shows the error toast.
            Uri uri = FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".fileprovider", imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // This gives the receiving app temporary read access to the content URI, without which
            // the share target could not open the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(Intent.createChooser(intent, "分享成绩单"));
        } catch (Exception e) {
            Toast.makeText(ctx, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
