/*
 * Wraps one accidental choice for a selected note as a (String) -> Unit callback. It forwards a
 * 临时记号 操作 and a result message to 改一手, together with the editor state it was built with.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ScoreEditTempMarkAction(
    private val selection: 改谱选中,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val hint: MutableState<String?>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<改谱快照?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val dir: String,
    private val undoStack: MutableState<List<改谱快照>>,
    private val redoStack: MutableState<List<改谱快照>>,
    private val selected: MutableState<改谱选中?>,
    private val currentPart: MutableState<Int>,
    private val tieBar: MutableState<Int>,
    private val needLogin: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The 操作 takes 声部, 小节 and 音 from the selection given at construction, not from
        // selected.value. Only an exact empty string picks the removal message, so a value of only
        // spaces is still sent and quoted as a mark.
        改一手(
            scope, busy, hint, saveResult, current, sentOps, ctx, dir,
            undoStack, redoStack, selected, currentPart, tieBar, needLogin, error,
            操作("临时记号", "声部" to selection.声部, "小节" to selection.小节, "音" to selection.音, "类型" to value),
            if (value.isEmpty()) "第 ${selection.小节} 小节这个音的临时记号去掉了"
            else "第 ${selection.小节} 小节这个音标了临时记号 $value",
        )
    }
}
