/*
 * Submits a rename with the trimmed new name and either calls on改好 or shows the returned error.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun RenameSubmitCoroutine(
ctx: Context,
目录: String?, on改好: () -> Unit,
新名State: MutableState<String>,
改忙State: MutableState<Boolean>,
改错State: MutableState<String?>
) {
val (成功, msg) = 改名(ctx, 目录 ?: "", 新名State.value.trim())
// The busy flag is cleared whether the rename worked or not.
改忙State.value = false
// On failure only 改错State changes; on success the message is dropped.
if (成功) on改好() else 改错State.value = msg
}
