/*
 * Stops playback and clears the playing bar, so no bar stays marked as current.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class StopPlaybackAction(private val playing: MutableState<Boolean>, private val playBar: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        playing.value = false
        playBar.value = null
    }
}
