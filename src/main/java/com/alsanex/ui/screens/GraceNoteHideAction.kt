/*
 * Callback that only sets popupVisible to false, leaving graceText and onSetGrace untouched.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class GraceNoteHideAction(
    private val popupVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        popupVisible.value = false
    }
}
