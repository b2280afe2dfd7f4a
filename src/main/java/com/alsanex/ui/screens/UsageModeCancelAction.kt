/*
 * Closes the usage-mode dialog by setting its flag to false, and saves nothing.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 使用方式选项「取消」。 */
internal class UsageModeCancelAction(private val 改使用方式: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        改使用方式.value = false
    }
}
