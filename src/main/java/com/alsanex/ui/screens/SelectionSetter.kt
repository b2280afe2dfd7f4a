/*
 * Turns a received Int into a new 改谱选中 built from curPart and fineBar at call time, then clears
 * tip.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectionSetter(
    private val curPart: MutableState<Int>,
    private val fineBar: MutableState<Int>,
    private val sel: MutableState<改谱选中?>,
    private val tip: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        sel.value = 改谱选中(curPart.value, fineBar.value, p1)
        tip.value = null
    }
}
