/*
 * Turns horizontal drags into window paging. Drag start and cancel reset the shared dragDelta to
 * zero, and each drag event adds its x offset to it. On drag end, a total below -60 moves
 * windowStart forward by windowLength, and a total above 60 moves it back.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.max

suspend fun DragGestureCoroutine(
    scope: PointerInputScope,
    windowLength: Int,
    chart: 改谱快照,
    windowStart: MutableState<Int>,
    dragDelta: MutableState<Float>
) {

    scope.detectDragGestures(
            onDragCancel = {

                dragDelta.value = 0f
            },

            // drag ended: a swipe beyond 60 pages one window forward or back
            onDragEnd = {

                if (dragDelta.value < -60f &&
                    windowStart.value + windowLength <= chart.小节数
                ) {

                    // This runs only while the new start stays within chart.小节数. With start 9,
                    // length 8 and 小节数 16, 17 exceeds 16, so nothing moves.
                    windowStart.value =

                        windowStart.value + windowLength

                } else if (dragDelta.value > 60f &&
                           windowStart.value > 1
                ) {

                    // With start 5 and length 8, max(1, -3) gives 1, so the start never drops
                    // below 1.
                    windowStart.value =
                        max(1, windowStart.value - windowLength)
                }
            },

            // drag started
            onDragStart = {

                dragDelta.value = 0f
            },

            // accumulate the drag distance
            onDrag = { _, offset ->

                dragDelta.value += offset.x
            }
    )
}
