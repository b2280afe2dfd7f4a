/*
 * Stores the chosen theme mode, closes the dialog, and recreates the Activity when the context is
 * one.
 */
package com.alsanex.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.alsanex.ThemeMode

/** 改主题弹窗选项：记下模式 → 关弹窗 → 若在 Activity 里就 recreate 生效。 */
internal class ThemeOptionAction(private val ctx: Context, private val mode: Int, private val 改主题: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The mode is stored before recreate runs. A context that is not an Activity skips
        // recreate entirely.
        ThemeMode.setMode(ctx, mode)
        改主题.value = false
        (ctx as? Activity)?.recreate()
    }
}
