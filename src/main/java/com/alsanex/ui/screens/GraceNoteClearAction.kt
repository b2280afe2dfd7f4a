/*
 * Callback that clears the grace note by sending an empty string to onSetGrace, then hides the
 * popup.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class GraceNoteClearAction(
    private val onSetGrace: (String) -> Unit,
    private val popupVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSetGrace("")
        popupVisible.value = false
    }
}
