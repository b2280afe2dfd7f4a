/*
 * Stateless draw lambda for a small icon. Every coordinate is a fraction of the canvas size, so
 * the shape scales, while stroke widths are fixed pixel values that do not scale.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.alsanex.ui.theme.Accent as accent
import com.alsanex.ui.theme.Success as success
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint

object TunerCheckmarkCanvas : (DrawScope) -> Unit {
    /**
     * Draws a vertical centre line, a horizontal line across it and a filled marker right of centre.
     */
    override fun invoke(`$this$Canvas`: DrawScope) {
        val w = `$this$Canvas`.size.width
        val h = `$this$Canvas`.size.height
        `$this$Canvas`.drawLine(
            themeTextHint,
            Offset(w * 0.50f, h * 0.10f),
            Offset(w * 0.50f, h * 0.90f),
            strokeWidth = 1.4f,
        )
        // The horizontal line spans 24%–76% of the width at half height, so it crosses the centre
        // line.
        `$this$Canvas`.drawLine(
            success,
            Offset(w * 0.24f, h * 0.50f),
            Offset(w * 0.76f, h * 0.50f),
            strokeWidth = 1.8f,
        )
        // The square's side is 20% of the width, and it is centred vertically on the horizontal
        // line; on a 100×50 canvas it spans x 62–82 and y 15–35.
        val ringSize = w * 0.20f
        `$this$Canvas`.drawRect(
            accent,
            Offset(w * 0.62f, h * 0.50f - ringSize * 0.5f),
            Size(ringSize, ringSize),
        )
    }
}
