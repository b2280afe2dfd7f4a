/*
 * Identical to FineBarSetter: stores each received Int into the fineBar state.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class FineBarSetterAlt(
    private val fineBar: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fineBar.value = p1
    }
}
