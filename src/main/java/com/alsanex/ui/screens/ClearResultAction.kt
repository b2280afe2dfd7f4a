/*
 * Callable that clears the shared result text by setting it to null.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ClearResultAction(
    private val resultText: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        resultText.value = null
    }
}
