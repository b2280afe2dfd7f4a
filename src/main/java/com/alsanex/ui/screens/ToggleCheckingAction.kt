/*
 * Toggles the checking mode flag.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleCheckingAction(
    private val 检查中MutableState: MutableState<Boolean>,
    private val 选中MutableState: MutableState<改谱选中?>,
) : () -> Unit {
    override fun invoke() {
        // Turning checking on clears the selection; turning it off leaves 选中 unchanged.
        检查中MutableState.value = !检查中MutableState.value; if (检查中MutableState.value) 选中MutableState.value = null
    }
}
