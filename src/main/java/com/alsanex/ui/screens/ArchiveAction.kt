/*
 * Runs the archive step as a no-argument callback: it checks the current snapshot, saves any
 * pending operations with 发存档 on the IO dispatcher, and then calls 确认入库. 入库中 stays true from the
 * start until either a failed save or the final message.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ArchiveAction(
    private val 作用域: CoroutineScope,
    private val 当前MutableState: MutableState<改谱快照?>,
    private val 问题弹层MutableState: MutableState<Boolean>,
    private val 入库中MutableState: MutableState<Boolean>,
    private val 入库结果MutableState: MutableState<String?>,
    private val 已发操作MutableState: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val 目录: String,
    private val 撤销栈MutableState: MutableState<List<改谱快照>>,
    private val 重做栈MutableState: MutableState<List<改谱快照>>,
    private val 曲名: String,
) : () -> Unit {
    override fun invoke() {
        val s = 当前MutableState.value ?: return
        // When the snapshot's 能不能存 is false, the problem popup opens and nothing is saved or
        // archived.
        if (!s.能不能存) { 问题弹层MutableState.value = true; return }
        // The old result is cleared before the coroutine starts, so a stale message is not shown
        // during the run.
        入库中MutableState.value = true; 入库结果MutableState.value = null
        作用域.launch {
            // 确认入库前要求“已保存”：有未存成的改动先自动存档
            if (已发操作MutableState.value.isNotEmpty()) {
                val r = withContext(Dispatchers.IO) { 发存档(ctx, 目录, 已发操作MutableState.value) }
                if (r.错 != null) {
                    入库中MutableState.value = false
                    入库结果MutableState.value = "入库前没存成：" + r.错
                    return@launch
                }
                // After a successful save, the pending operations and both the undo and redo
                // stacks are emptied.
                已发操作MutableState.value = emptyList()
                撤销栈MutableState.value = emptyList()
                重做栈MutableState.value = emptyList()
            }
            val msg = withContext(Dispatchers.IO) {
                // A blank 曲名 such as "  " falls back to 目录 as the song name.
                val songName = if (曲名.isBlank()) 目录 else 曲名
                确认入库(ctx, 目录, songName)
            }
            入库中MutableState.value = false
            入库结果MutableState.value = msg
        }
    }
}
