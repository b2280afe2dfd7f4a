/*
 * Stateless draw lambda for a dial icon with five ticks on an upper half-circle and a fixed
 * needle. Positions derive from the canvas size, and nothing reflects a live pitch.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint

object TunerDialCanvas : (DrawScope) -> Unit {
    /**
     * Draws the dial's tick marks, the needle and its pivot.
     */
    override fun invoke(`$this$Canvas`: DrawScope) {
        val w = `$this$Canvas`.size.width
        val h = `$this$Canvas`.size.height
        val cx = w * 0.50f
        // The pivot sits low, at 78% of the height, so the arc of radius 40% of the width rises
        // above it.
        val cy = h * 0.78f
        val radius = w * 0.40f
        // semicircle dial: angles from 180° (left) to 360°/0° (right), clockwise over the top
        val ticks = 5
        for (i in 0 until ticks) {
            // With five ticks, t is 0, 0.25, 0.5, 0.75 and 1, giving angles π to 2π in steps of
            // π/4; because screen y grows downward, sin(1.5π) = -1 puts the middle tick straight
            // above the pivot.
            val t = i.toDouble() / (ticks - 1)
            val a = (t + 1.0) * Math.PI // from 180° to 360° — flat bottom, top arc
            val inner = radius * 0.84f
            // Each tick runs inward along the same angle from the full radius to 84% of it.
            val x1 = cx + (Math.cos(a) * radius).toFloat()
            val y1 = cy + (Math.sin(a) * radius).toFloat()
            val x2 = cx + (Math.cos(a) * inner).toFloat()
            val y2 = cy + (Math.sin(a) * inner).toFloat()
            `$this$Canvas`.drawLine(
                themeTextHint,
                Offset(x1, y1),
                Offset(x2, y2),
                strokeWidth = 1.3f,
            )
        }
        // needle
        val pad = radius * 0.62f
        // Equal x and y offsets set the needle at 45° up and to the left, with length pad·√2 ≈
        // 0.88 of the radius.
        `$this$Canvas`.drawLine(
            primary,
            Offset(cx, cy),
            Offset(cx - pad, cy - pad),
            strokeWidth = 2.0f,
        )
        `$this$Canvas`.drawCircle(primary, radius = 2.2f, center = Offset(cx, cy))
    }
}
