/*
 * Opens the problem popup by setting its flag; this action never closes it.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class ProblemPopupAction(
    private val 问题弹层MutableState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        问题弹层MutableState.value = true
    }
}
