/*
 * Passes the chosen 值 to 使用方式.存基础, then sets the 改基础 flag to false so the dialog closes.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** 改基础弹窗选项：把选中值存盘，关弹窗。 */
internal class BasicsOptionAction(private val ctx: Context, private val 值: String, private val 改基础: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Saving runs first, so if it throws, the flag is never cleared.
        使用方式.存基础(ctx, 值)
        改基础.value = false
    }
}
