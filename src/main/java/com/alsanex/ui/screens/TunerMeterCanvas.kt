/*
 * Stateless draw lambda for a list-like icon: three rows, each a box and a line, plus a two-stroke
 * check mark, with all positions given as fractions of the canvas size.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint

object TunerMeterCanvas : (DrawScope) -> Unit {
    /**
     * Draws three outlined rows with a line each, and a check mark below them.
     */
    override fun invoke(`$this$Canvas`: DrawScope) {
        val w = `$this$Canvas`.size.width
        val h = `$this$Canvas`.size.height
        val rows = 3
        for (i in 0 until rows) {
            // Row centres fall at 22%, 48% and 74% of the height.
            val y = h * (0.22f + i * 0.26f)
            // Each outlined box is 13% of the width wide and 11% of the height tall, centred
            // vertically on its row.
            `$this$Canvas`.drawRect(
                themeTextHint,
                Offset(w * 0.10f, y - h * 0.055f),
                Size(w * 0.13f, h * 0.11f),
                style = Stroke(width = 1.2f),
            )
            `$this$Canvas`.drawLine(
                themeTextHint,
                Offset(w * 0.30f, y),
                Offset(w * 0.88f, y),
                strokeWidth = 1.4f,
            )
        }
        // The check's vertex is at (20%, 86%); a short stroke comes down to it from (10%, 74%),
        // and a longer one goes up from it to (40%, 60%).
        val checkX = w * 0.20f
        val checkY = h * 0.86f
        `$this$Canvas`.drawLine(
            primary,
            Offset(w * 0.10f, h * 0.74f),
            Offset(checkX, checkY),
            strokeWidth = 1.8f,
        )
        `$this$Canvas`.drawLine(
            primary,
            Offset(checkX, checkY),
            Offset(w * 0.40f, h * 0.60f),
            strokeWidth = 1.8f,
        )
    }
}
