/*
 * Combines the selection's position with the caller-chosen 名 and 值 into a 插音 operation. It
 * forwards that operation to 改一手 with the caller's state holders, passed by position.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 在选中音的后面补一个音。
 */
internal fun 插音一手(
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
    名: String,
    值: String,
) {
    // 音 is sent as the selected index plus one, so selecting note 2 sends 音 = 3. 名 and 值 go into
    // the operation under their own keys, and into the label joined by a colon, for example "1:4".
    改一手(
        scope, busy, hint, saveResult, current, sentOps, context, dir,
        undoStack, redoStack, selected, currentPart, fineBar, needLogin, error,
        操作(
            "插音",
            "声部" to selection.声部,
            "小节" to selection.小节,
            "音" to selection.音 + 1,
            "音名" to 名,
            "时值" to 值,
        ),
        "第 ${selection.小节} 小节补了一个 ${名}:${值}",
    )
}
