/*
 * Wraps the overlay flag as a callback that always sets it false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 关闭问题弹层
internal class CloseProblemAction(`问题弹层`: MutableState<Boolean>) : () -> Unit {
    private val `问题弹层` = `问题弹层`
    override fun invoke() { `问题弹层`.value = false }
}
