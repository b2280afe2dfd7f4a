/*
 * Text-field change callback that stores each new string in graceText untrimmed, because trimming
 * happens on confirm.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class GraceNoteTextChangeAction(
    private val graceText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        graceText.value = it
    }
}
