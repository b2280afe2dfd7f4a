/*
 * Adds a voice number to the set if it is absent and removes it if present, storing a new set each
 * time.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleVoiceAction(private val voices: MutableState<Set<Int>>) : (Int) -> Unit {
    override fun invoke(v: Int) {
        voices.value = if (v in voices.value) voices.value - v
        else voices.value + v
    }
}
