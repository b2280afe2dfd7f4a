package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class TogglePrepBeatAction(private val prepBeat: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Negates the current value, so repeated taps alternate.
        `改谱编辑Screen$lambda$59`(prepBeat, !`改谱编辑Screen$lambda$58`(prepBeat))
    }
}
