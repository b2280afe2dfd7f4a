/*
 * Passes k to on段长, then sets the 段长展开 state to false, in that order.
 */
package com.alsanex.ui.screens

class SegmentSelectAction(private val on段长: (Int) -> Unit, private val k: Int, private val 段长展开: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() { on段长(k); 段长展开.value = false }
}
