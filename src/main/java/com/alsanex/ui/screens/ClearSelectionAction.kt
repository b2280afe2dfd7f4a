package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ClearSelectionAction(private val selection: MutableState<改谱选中?>) : () -> Unit {
    override fun invoke() {
        // Null is the no-note-selected state other actions check.
        `改谱编辑Screen$lambda$23`(selection, null)
    }
}
