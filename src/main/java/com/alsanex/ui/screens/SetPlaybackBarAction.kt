/*
 * Sets the bar marked as currently playing to the given number.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class SetPlaybackBarAction(private val playBar: MutableState<Int?>) : (Int) -> Unit {
    override fun invoke(b: Int) {
        playBar.value = b
    }
}
