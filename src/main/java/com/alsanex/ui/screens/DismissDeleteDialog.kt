/*
 * Closes the delete dialog and clears the confirmation, so reopening it requires confirming again.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class DismissDeleteDialog(
    private val dialogState: MutableState<Boolean>,
    private val confirmedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { dialogState.value = false; confirmedState.value = false }
}
