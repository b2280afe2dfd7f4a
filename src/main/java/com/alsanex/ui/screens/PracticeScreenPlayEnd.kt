/*
 * Sets the shared isPlaying state to false before calling onEnd, so onEnd already sees playback as
 * stopped.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class PracticeScreenPlayEnd(
    private val onEnd: () -> Unit,
    private val isPlaying: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isPlaying.value = false
        onEnd()
    }
}
