/*
 * Passes the chosen 值 to 使用方式.存, then sets the 改使用方式 flag to false so the dialog closes.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** 使用方式选项：把选中值存盘，关弹窗。 */
internal class UsageModeOptionAction(private val ctx: Context, private val 值: String, private val 改使用方式: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // If saving throws, the dialog stays open.
        使用方式.存(ctx, 值)
        改使用方式.value = false
    }
}
