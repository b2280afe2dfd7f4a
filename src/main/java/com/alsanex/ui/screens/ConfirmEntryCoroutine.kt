package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

private suspend fun ConfirmEntryCoroutine(
ctx: Context,
目录: String?,
新名State: MutableState<String>,
确认中State: MutableState<Boolean>,
确认结果State: MutableState<String?>
) {
// Name is trimmed and a null 目录 becomes empty before 确认入库 runs.
val msg = 确认入库(ctx, 目录 ?: "", get新名(新名State).trim())
set确认中(确认中State, false)
set确认结果(确认结果State, msg)
}
