/*
 * Closes the switch-account dialog, logs the user out, then hands control to the login callback.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

/** 切换账号弹窗「切换」：关弹窗 → 登出 → 跳登录页重登。 */
internal class SwitchAccountAction(private val onGotoLogin: () -> Unit, private val 切换账号弹窗: MutableState<Boolean>, private val userManager: UserManager) : () -> Unit {
    override fun invoke() {
        切换账号弹窗.value = false
        // A failing logout is ignored, so navigation to login still happens.
        runCatching { userManager.logout() }
        onGotoLogin()
    }
}
