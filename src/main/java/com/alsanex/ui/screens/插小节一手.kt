/*
 * Sends a 插小节 operation for the selected part and bar through 改一手, passing the caller's state
 * holders straight through. The operation's 内容 is always an empty string and is not taken from the
 * caller.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 在当前小节后面插入一个**空小节**。
 */
internal fun 插小节一手(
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
    // The bar sent is the selected one, not 小节 + 1. Only the label describes the new bar as
    // following it. For example, 小节 = 6 sends 6 and gives the label "第 6 小节后面插了一个空小节".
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
            "插小节",
            "声部" to selection.声部,
            "小节" to selection.小节,
            "内容" to "",
        ),
        optimisticLabel = "第 ${selection.小节} 小节后面插了一个空小节",
    )
}
