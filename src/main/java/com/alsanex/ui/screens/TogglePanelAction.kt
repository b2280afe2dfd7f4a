package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class TogglePanelAction(private val panelOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Flips the value read at click time, not a captured copy.
        `改谱编辑Screen$lambda$77`(panelOpen, !`改谱编辑Screen$lambda$76`(panelOpen))
    }
}
