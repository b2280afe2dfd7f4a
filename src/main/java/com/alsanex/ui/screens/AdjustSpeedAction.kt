package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class AdjustSpeedAction(private val chart: 改谱快照, private val playSpeed: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        // A non-positive playSpeed means chart tempo. With 120 plus 10 this gives 130, clamped to
        // 30..240.
        val base = if (`改谱编辑Screen$lambda$55`(playSpeed) > 0) `改谱编辑Screen$lambda$55`(playSpeed) else chart.速度
        `改谱编辑Screen$lambda$56`(playSpeed, (base + delta).coerceIn(30, 240))
    }
}
