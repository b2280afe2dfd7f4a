/*
 * Reads the picked URIs on the IO dispatcher, puts files not already queued at the front of the
 * queue, writes a status line to 步骤, then clears 忙.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 选文件 → 按名字和字节数去重，新的排在队列前面
suspend fun selectFiles(
    uris: List<Uri>,
    ctx: Context,
    统一曲名: MutableState<String>,
    步骤: MutableState<String>,
    队列: MutableState<List<上传件>>,
    忙: MutableState<Boolean>,
) {
    val 读到的 = withContext(Dispatchers.IO) {
        ReadUploadFilesTask(uris, ctx, 统一曲名).invokeSuspend()
    }
    when {
        读到的.isEmpty() -> 步骤.value = "没读到文件（可能被系统回收了权限，重选一次）"
        else -> {
            // A file counts as a duplicate only when both its name and its byte count match a
            // queued file.
            val 已有 = 队列.value.map { it.名 to it.字节.size }.toSet()
            val 去重 = 读到的.filter { it.名 to it.字节.size !in 已有 }
            队列.value = 去重 + 队列.value
            步骤.value =
                "已选 ${队列.value.size} 个文件" +
                    if (去重.size < 读到的.size) "（${读到的.size - 去重.size} 个重复的跳过了）" else ""
        }
    }
    // Runs after both branches, so 忙 is cleared even when nothing was read.
    忙.value = false
}
