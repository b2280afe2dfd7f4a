/*
 * A checkbox change callback that copies the checked value into the shared confirmation state.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ConfirmCheckChanged(private val confirmedState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) { confirmedState.value = checked }
}
