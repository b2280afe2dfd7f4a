/*
 * Packs the selected part and bar into a 合小节 operation and passes it to 改一手 with every state
 * holder the caller supplies. The operation names only the selected bar. The following bar is
 * never sent and is left implied.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 把当前小节与 **下一个** 小节合并成一个。
 */
internal fun 合小节一手(
    selection: 改谱选中,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    hint: MutableState<String?>,
    saveResult: MutableState<String?>,
    current: MutableState<改谱快照?>,
    sentOps: MutableState<List<JSONObject>>,
    context: Context,
    dir: String,
    undoStack: MutableState<List<改谱快照>>,
    redoStack: MutableState<List<改谱快照>>,
    selected: MutableState<改谱选中?>,
    currentPart: MutableState<Int>,
    fineBar: MutableState<Int>,
    needLogin: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // The following bar appears only in the label, computed as 小节 + 1. Selecting 小节 = 4 still
    // sends 小节 = 4 in the operation, while the label reads "第 4 与第 5 小节合成一个". 音 from the selection
    // is not used.
    改一手(
        scope = scope,
        busy = busy,
        hint = hint,
        saveResult = saveResult,
        current = current,
        sentOps = sentOps,
        context = context,
        dir = dir,
        undoStack = undoStack,
        redoStack = redoStack,
        selected = selected,
        currentPart = currentPart,
        fineBar = fineBar,
        needLogin = needLogin,
        error = error,
        op = 操作(
            "合小节",
            "声部" to selection.声部,
            "小节" to selection.小节,
        ),
        optimisticLabel = "第 ${selection.小节} 与第 ${selection.小节 + 1} 小节合成一个",
    )
}
