package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleVoiceAction(private val voices: MutableState<Set<Int>>) : (Int) -> Unit {
    override fun invoke(v: Int) {
        // Stores a new set, removing v if present, otherwise adding it.
        `改谱编辑Screen$lambda$62`(voices, if (v in `改谱编辑Screen$lambda$61`(voices)) `改谱编辑Screen$lambda$61`(voices) - v
        else `改谱编辑Screen$lambda$61`(voices) + v)
    }
}
