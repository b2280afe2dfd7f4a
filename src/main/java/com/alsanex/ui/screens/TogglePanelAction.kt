/*
 * Flips the panel's open flag each time it is invoked.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePanelAction(private val panelOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        panelOpen.value = !panelOpen.value
    }
}
