/*
 * Flips the prepBeat flag each time it is invoked.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePrepBeatAction(private val prepBeat: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        prepBeat.value = !prepBeat.value
    }
}
