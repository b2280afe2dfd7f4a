/*
 * Callable that sets the creating flag back to false when invoked.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ResetCreatingAction(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = false
    }
}
