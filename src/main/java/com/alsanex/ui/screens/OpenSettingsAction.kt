/*
 * Sets the 没麦克风 state to false first, then calls 打开应用设置 with the held context.
 */
package com.alsanex.ui.screens

import android.content.Context

class OpenSettingsAction(private val ctx: Context, private val 没麦克风: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() { 没麦克风.value = false; 打开应用设置(ctx) }
}
