/*
 * Stateless draw lambda for a staff-like icon with five lines, a filled oval on the middle space
 * and a vertical stroke, all positioned from the canvas size.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint

object TunerScaleCanvas : (DrawScope) -> Unit {
    /**
     * Draws five horizontal lines, a filled shape on the middle space and a vertical stroke beside it.
     */
    override fun invoke(`$this$Canvas`: DrawScope) {
        val w = `$this$Canvas`.size.width
        val h = `$this$Canvas`.size.height
        val top = h * 0.26f
        val bottom = h * 0.74f
        val rows = 5
        // Five lines between 26% and 74% of the height leave four gaps, each 12% of the height.
        val rowGap = (bottom - top) / (rows - 1)
        for (i in 0 until rows) {
            val y = top + i * rowGap
            `$this$Canvas`.drawLine(
                themeTextHint,
                Offset(w * 0.06f, y),
                Offset(w * 0.94f, y),
                strokeWidth = 1.3f,
            )
        }
        // centerY lies halfway between the third and fourth lines: 26% + 2.5 × 12% = 56% of the
        // height.
        val centerY = top + 2 * rowGap + 0.5f * rowGap
        // The oval is 96% of one gap tall and spans from 0.52 gap above centerY to 0.44 below it;
        // the arguments are passed by position as full alpha, fill, no colour filter and
        // source-over blending.
        `$this$Canvas`.drawOval(
            primary,
            Offset(w * 0.36f, centerY - 0.52f * rowGap),
            Size(w * 0.30f, rowGap * 0.96f),
            1.0f,
            Fill,
            null,
            BlendMode.SrcOver,
        )
        // The stroke rises from the oval's right edge at 66% of the width to 2.1 gaps above
        // centerY, about 25% of the height.
        `$this$Canvas`.drawLine(
            primary,
            Offset(w * 0.66f, centerY),
            Offset(w * 0.66f, centerY - rowGap * 2.1f),
            strokeWidth = 2.0f,
        )
    }
}
