/*
 * Closes the switch-account dialog by setting its flag to false, leaving the account untouched.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 切换账号弹窗「取消」：关弹窗，不动账号。 */
internal class SwitchAccountCancelAction(private val 切换账号弹窗: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        切换账号弹窗.value = false
    }
}
