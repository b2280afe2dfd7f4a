/*
 * Closes the 改基础 dialog by setting its shared flag to false, and saves nothing.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 改基础弹窗「取消」。 */
internal class BasicsCancelAction(private val 改基础: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        改基础.value = false
    }
}
