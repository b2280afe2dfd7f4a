/*
 * Turns the current selection into a single 删小节 operation and hands it to 改一手, together with every
 * state holder the caller passes in.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 删掉选中的小节。
 */
internal fun 删小节一手(
    selection: 改谱选中,
    scope: CoroutineScope, busy: MutableState<Boolean>,
    hint: MutableState<String?>, saveResult: MutableState<String?>,
    current: MutableState<改谱快照?>, sentOps: MutableState<List<JSONObject>>,
    context: Context, dir: String,
    undoStack: MutableState<List<改谱快照>>, redoStack: MutableState<List<改谱快照>>,
    selected: MutableState<改谱选中?>,
    currentPart: MutableState<Int>, fineBar: MutableState<Int>,
    needLogin: MutableState<Boolean>, error: MutableState<String?>,
) {
    // The arguments are passed by position, so they must stay in 改一手's parameter order. Only 声部
    // and 小节 from the selection go into the operation, and 音 is not used. With 小节 = 3 the label
    // reads "删掉第 3 小节".
    改一手(scope, busy, hint, saveResult, current, sentOps, context, dir,
        undoStack, redoStack, selected, currentPart, fineBar, needLogin, error,
        操作("删小节", "声部" to selection.声部, "小节" to selection.小节),
        "删掉第 ${selection.小节} 小节")
}
