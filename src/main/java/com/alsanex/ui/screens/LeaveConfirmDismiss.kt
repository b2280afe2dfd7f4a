/*
 * A callable that only sets the leave-confirm flag to false, without going back.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 关掉离开确认
class LeaveConfirmDismiss(private val 离开确认: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        离开确认.value = false
    }
}
