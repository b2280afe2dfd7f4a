/*
 * Inverts the shared isPlaying flag on each call, so two calls restore the starting value.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class PracticeScreenPlayToggle(
    private val isPlaying: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isPlaying.value = !isPlaying.value
    }
}
