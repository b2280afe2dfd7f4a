/*
 * Confirm callback that sends the popup's current text, trimmed, to onSetGrace and then hides the
 * popup.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class GraceNoteConfirmAction(
    private val onSetGrace: (String) -> Unit,
    private val graceText: MutableState<String>,
    private val popupVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Text of only whitespace trims to "", the same value GraceNoteClearAction sends.
        onSetGrace(graceText.value.trim())
        popupVisible.value = false
    }
}
