package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class SetPlaybackBarAction(private val playBar: MutableState<Int?>) : (Int) -> Unit {
    override fun invoke(b: Int) {
        // Sets the bar directly, without starting or stopping playback.
        `改谱编辑Screen$lambda$65`(playBar, b)
    }
}
