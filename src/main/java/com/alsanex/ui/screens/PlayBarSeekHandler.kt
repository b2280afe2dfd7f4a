/*
 * Seek callback that writes the chosen bar into 播放小节State through set播放小节.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class PlayBarSeekHandler(
private val 播放小节State: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(bar: Int) {
set播放小节(播放小节State, bar)
    }
}
