/*
 * Runs 确认入库 with the trimmed new name, then publishes the returned message to the UI state.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun ConfirmEntryCoroutine(
ctx: Context,
目录: String?,
新名State: MutableState<String>,
确认中State: MutableState<Boolean>,
确认结果State: MutableState<String?>
) {
val msg = 确认入库(ctx, 目录 ?: "", 新名State.value.trim())
// The busy flag is cleared before the result is stored.
确认中State.value = false
确认结果State.value = msg
}
