/*
 * Clears the current note selection by setting the shared state to null.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectionAction(private val selection: MutableState<改谱选中?>) : () -> Unit {
    override fun invoke() {
        selection.value = null
    }
}
