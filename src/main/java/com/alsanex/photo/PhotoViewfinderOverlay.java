/*
 * Draws a camera viewfinder guide: a rounded outline of the preview area, two or three tinted band
 * rectangles, dashed vertical guides at the band area's left and right edges, a caption below the
 * preview and an optional warning hint above it. All geometry comes from PhotoViewportGeometry and
 * is recomputed on every onDraw from the view size and screen density, so nothing is cached across
 * layout changes. Each setter stores its value and calls invalidate to trigger a redraw.
 */
package com.alsanex.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.alsanex.ui.UiColors;

/**
 * 取景框叠层（在 {@link PhotoViewportGeometry#previewRectFor} 算出的预览区内绘制）。
 *
 * <ul>
 *   <li>预览区画一圈圆角边框；</li>
 *   <li>谱带区里按竖向等分画谱行条（2–3 条）；</li>
 *   <li>谱带区左／右各一条「小节线挡板」竖虚线 —— 提示<b>谱号在左小节线在右</b>，<b>左右拍全</b>。</li>
 * </ul>
 */
public class PhotoViewfinderOverlay extends View {

    private final Paint pPanel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pPanelEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pDash = new Paint(Paint.ANTI_ALIAS_FLAG);    // 小节线挡板（虚线）
    private final Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pHint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts at 3; setBands keeps it within 2–3.
     */
    private int bands = 3;
    private String caption = "对齐 2–3 行，左右拍到谱号和小节线";
    private String liveHint = "";

    public PhotoViewfinderOverlay(Context c) {
        super(c);
        pPanel.setStyle(Paint.Style.FILL);
        pPanel.setColor(UiColors.card());
        pPanelEdge.setStyle(Paint.Style.STROKE);
        pPanelEdge.setStrokeWidth(2f);
        pPanelEdge.setColor(UiColors.border());
        pFill.setStyle(Paint.Style.FILL);
        // Alpha 0x24 is 36 of 255, roughly 14% opacity.
        pFill.setColor(0x246C5CE7);           // 半透明紫，不挡画面
        pEdge.setStyle(Paint.Style.STROKE);
        pEdge.setStrokeWidth(3f);
        pEdge.setColor(0xFF6C5CE7);
        pDash.setStyle(Paint.Style.STROKE);
        pDash.setStrokeWidth(3f);
        pDash.setColor(0xFFFF6B6B);           // 小节线挡板：暖色，区别于行谱框
        // Dash pattern: 14 px drawn, 11 px gap, starting at phase 0.
        pDash.setPathEffect(new DashPathEffect(new float[]{14, 11}, 0));
        pText.setColor(UiColors.textPrimary());
        pText.setTextSize(26f);
        pText.setFakeBoldText(true);
        pHint.setColor(0xFFFF6B6B);
        pHint.setTextSize(34f);
        pHint.setFakeBoldText(true);
    }

    /** 谱表带数，限制在 2–3。 */
    public void setBands(int n) {
        // E.g. setBands(5) stores 3 and setBands(0) stores 2.
        if (n < 2) n = 2;
        if (n > 3) n = 3;
        this.bands = n;
        invalidate();
    }

    public void setCaption(String s) {
        this.caption = s == null ? "" : s;
        invalidate();
    }

    /** 预览区上方的即时提示；空串表示不显示。 */
    public void setLiveHint(String s) {
        this.liveHint = s == null ? "" : s;
        invalidate();
    }

    public String getLiveHint() { return liveHint; }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Before layout the size is zero, so nothing is drawn.
        if (w <= 0 || h <= 0) return;
        float density = 1f;
        // Falls back to density 1 if the display metrics lookup throws.
        try { density = getResources().getDisplayMetrics().density; } catch (Exception ignore) {}

        // Each rect is an int array indexed left, top, right, bottom, as the RectF constructions
        // below read it.
        int[] pv = PhotoViewportGeometry.previewRectFor(w, h, density);  // 预览区
        int[] gd = PhotoViewportGeometry.guideRect(pv, 0.7f, 0.04f);     // 谱带区
        int[][] lines = PhotoViewportGeometry.bandRects(gd, bands, 0.025f);

        // Spacing used to offset the caption and hint: 2.5% of the band area's height, at least 4
        // px; e.g. a 400 px tall area gives 10.
        float dash = Math.max(4f, (gd[3] - gd[1]) * 0.025f);
        canvas.drawRoundRect(new RectF(pv[0], pv[1], pv[2], pv[3]), 12f, 12f, pPanelEdge);
        for (int i = 0; i < lines.length; i++) {
            int[] r = lines[i];
            RectF rf = new RectF(r[0], r[1], r[2], r[3]);
            canvas.drawRect(rf, pFill);
            canvas.drawRect(rf, pEdge);
        }
        // 左右小节线挡板：贯穿谱带区高度的竖虚线，对准谱号在左、小节线在右，左右拍全。
        canvas.drawLine(gd[0], gd[1], gd[0], gd[3], pDash);
        canvas.drawLine(gd[2], gd[1], gd[2], gd[3], pDash);

        // Baseline sits below the preview bottom by the spacing plus the text size, clamped to 4
        // px above the view bottom so the caption stays on screen.
        float capY = pv[3] + dash + pText.getTextSize();
        if (capY > h - 4f) capY = h - 4f;
        pText.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(caption, w / 2f, capY, pText);

        if (liveHint != null && !liveHint.isEmpty()) {
            pHint.setTextAlign(Paint.Align.CENTER);
            float hy = pv[1] - dash - 4f;
            // If the baseline would clip the top edge, it is pushed down to text size plus 2; e.g.
            // preview top 20, spacing 10 gives 6, which becomes 36.
            if (hy < pHint.getTextSize()) hy = pHint.getTextSize() + 2f;
            canvas.drawText(liveHint, w / 2f, hy, pHint);
        }
    }
}
