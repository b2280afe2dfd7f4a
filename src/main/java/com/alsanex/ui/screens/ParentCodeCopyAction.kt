/*
 * Copies the parent code to the system clipboard, then sets the shared code state to null, which
 * closes its dialog.
 */
package com.alsanex.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * 家长码弹窗：「复制」把码拷到剪贴板 → 关弹窗。
 */
internal class ParentCodeCopyAction(private val ctx: Context, private val 家长码: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        try {
            val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null code copies an empty string.
            cb.setPrimaryClip(ClipData.newPlainText("家长绑定码", 家长码.value ?: ""))
        } catch (e: Exception) {}
        // This still runs when clipboard access throws, because the catch above swallows any
        // exception.
        家长码.value = null
    }
}
