/*
 * Callback that moves the shared windowStart back by windowLength, clamped at 1.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.math.max

class MoveWindowBackAction(
    private val windowLength: Int,
    private val windowStart: MutableState<Int>
) : Function0<Unit> {

    override fun invoke() {

        if (windowStart.value > 1) {

            // With start 3 and length 8, it lands on 1.
            windowStart.value =
                max(1, windowStart.value - windowLength)
        }
    }
}
