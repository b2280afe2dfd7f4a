/*
 * Shifts the play speed by a delta and clamps the result to the range 30 through 240.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class AdjustSpeedAction(private val chart: 改谱快照, private val playSpeed: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        // A speed of zero or less falls back to the chart's 速度.
        val base = if (playSpeed.value > 0) playSpeed.value else chart.速度
        playSpeed.value = (base + delta).coerceIn(30, 240)
    }
}
