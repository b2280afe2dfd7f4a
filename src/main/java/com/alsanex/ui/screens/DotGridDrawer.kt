/*
 * Draws a 3×2 grid of equal squares scaled to the drawing area, solid in the theme primary colour
 * or outlined in the hint colour. The object keeps no state, so each call lays the grid out again
 * from the current size.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint

/** 3×2 六宫点阵的绘制：第 0、2、3 格实心，其余描边 */
private object DotGridDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = with(scope) {
        val cols = 3; val rows = 2
        val dot = size.width * 0.2f
        // The dot side is 20% of the width and is used on both axes. The gaps share the leftover
        // space evenly, outer margins included: a width of 100 gives dot 20 and gapX (100 − 60) /
        // 4 = 10.
        val gapX = (size.width - dot * cols) / (cols + 1)
        val gapY = (size.height - dot * rows) / (rows + 1)
        for (r in 0 until rows) for (c in 0 until cols) {
            val idx = r * cols + c
            val left = gapX + (dot + gapX) * c
            val top = gapY + (dot + gapY) * r
            val on = idx == 0 || idx == 2 || idx == 3
            if (on) drawRect(primary, Offset(left, top), Size(dot, dot))
            else drawRect(themeTextHint, Offset(left, top), Size(dot, dot), style = Stroke(width = 1.3f))
        }
    }
}
