/*
 * Callback that advances the shared windowStart by windowLength, matching the forward rule used
 * for drags.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

class MoveWindowForwardAction(
    private val windowLength: Int,
    private val chart: 改谱快照,
    private val windowStart: MutableState<Int>
) : Function0<Unit> {

    override fun invoke() {

        // With start 1, length 8 and 小节数 8, the sum 9 exceeds 8, so it stays put.
        if (windowStart.value + windowLength <= chart.小节数) {

            windowStart.value =

                windowStart.value + windowLength
        }
    }
}
