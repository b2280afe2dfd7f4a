/*
 * Builds a 删音 operation from the selected note and forwards it to 改一手. The caller's state holders
 * are passed through by name, unchanged. Apart from reading the selection, nothing here reads or
 * writes state.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 删掉选中的那个音。
 */
internal fun 删音一手(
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
    // Unlike the bar-level variants, this operation also carries 音. It is taken from the selection
    // as it is, with no offset, so it names the selected note itself. With 小节 = 2 and 音 = 5 the
    // label reads "删掉第 2 小节第 5 个音（多出来的音）".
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
            "删音",
            "声部" to selection.声部,
            "小节" to selection.小节,
            "音" to selection.音,
        ),
        optimisticLabel = "删掉第 ${selection.小节} 小节第 ${selection.音} 个音（多出来的音）",
    )
}
