/*
 * Closes the join-class dialog by setting its shared flag to false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 入班弹窗「取消」。 */
internal class JoinClassCancelAction(private val 入班弹窗: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        入班弹窗.value = false
    }
}
