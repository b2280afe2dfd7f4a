/*
 * A callable that clears the leave-confirm flag first, then calls onBack, in that order.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 关掉离开确认，再返回
class LeaveConfirmBack(
    private val onBack: () -> Unit,
    private val 离开确认: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        离开确认.value = false; onBack()
    }
}
