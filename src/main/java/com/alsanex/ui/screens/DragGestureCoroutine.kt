package com.alsanex.ui.screens

import i2.g0_2
import j1.MutableState
import kotlin.math.max
import v0.i_2
import v0.y_2

suspend fun DragGestureCoroutine(
    scope: g0_2,
    windowLength: Int,
    chart: 改谱快照,
    windowStart: MutableState<Int>,
    dragDelta: MutableState<Float>
) {

    y_2.b(
        scope,
        i_2(

            null,

            // drag cancelled
            {

                // A cancelled drag drops its sum without moving the window.
                dragDelta.value = 0f
            },

            // drag ended: a swipe beyond 60 pages one window forward or back
            {

                // The threshold is 60 units of summed x offset. A leftward (negative) swipe moves
                // forward and a rightward one moves back.
                if (dragDelta.value < -60f &&
                    windowStart.value + windowLength <= chart.小节数
                ) {

                    windowStart.value =

                        windowStart.value + windowLength

                } else if (dragDelta.value > 60f &&
                           windowStart.value > 1
                ) {

                    // Clamped at 1, as in MoveWindowBackAction.
                    windowStart.value =
                        max(1, windowStart.value - windowLength)
                }
            },

            // drag started
            {

                // Zeroed at the start so each drag sums from 0.
                dragDelta.value = 0f
            },

            // accumulate the drag distance
            { _, offset ->

                dragDelta.value += offset.x
            }
        )
    )
}
