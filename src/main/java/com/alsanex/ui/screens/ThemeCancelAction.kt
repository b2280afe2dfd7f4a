/*
 * Closes the theme dialog by setting its flag to false, and saves nothing.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 改主题弹窗「取消」。 */
internal class ThemeCancelAction(private val 改主题: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        改主题.value = false
    }
}
