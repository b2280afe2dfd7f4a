/*
 * A function object that hides the detail view by setting the shared `detailOpen` flag to false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseDetailAction(
    private val detailOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        detailOpen.value = false
    }
}
