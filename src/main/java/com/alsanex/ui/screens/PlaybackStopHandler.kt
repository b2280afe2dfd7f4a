/*
 * Callable stop action that holds the two playback states and resets them on each call.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 停止播放时回写两个相关状态。 */
private class PlaybackStopHandler(
private val 播放中State: MutableState<Boolean>,
private val 播放小节State: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
set播放中(播放中State, false)
// The bar is cleared to null, so no bar stays recorded after stopping.
set播放小节(播放小节State, null)
    }
}
