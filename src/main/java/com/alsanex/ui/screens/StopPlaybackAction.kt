package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class StopPlaybackAction(private val playing: MutableState<Boolean>, private val playBar: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        `改谱编辑Screen$lambda$41`(playing, false)
        // Clears playBar along with playing, so no current bar stays set.
        `改谱编辑Screen$lambda$65`(playBar, null)
    }
}
