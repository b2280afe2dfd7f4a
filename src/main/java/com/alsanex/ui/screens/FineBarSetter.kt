/*
 * A function object that writes each Int it receives into fineBar.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class FineBarSetter(
    private val fineBar: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fineBar.value = p1
    }
}
