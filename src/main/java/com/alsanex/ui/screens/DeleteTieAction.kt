/*
 * Removes the tie that contains the captured note. It first resets any pending tie start. It then
 * passes a 连音线删 operation naming the note's 声部, 小节 and 音 to 改一手, together with the shared editing
 * state and a message naming the bar.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class DeleteTieAction(private val sel: 改谱选中, private val tieStart: MutableState<改谱选中?>, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val prompt: MutableState<String?>, private val saveResult: MutableState<String?>, private val chart: MutableState<改谱快照?>, private val sent: MutableState<List<JSONObject>>, private val ctx: Context, private val dir: String, private val undoStack: MutableState<List<改谱快照>>, private val redoStack: MutableState<List<改谱快照>>, private val selection: MutableState<改谱选中?>, private val partIdx: MutableState<Int>, private val pageNum: MutableState<Int>, private val needsLogin: MutableState<Boolean>, private val lastError: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // This is cleared before the edit is issued, so no pending tie start remains afterwards.
        tieStart.value = null
        改一手(scope, busy, prompt, saveResult, chart, sent, ctx, dir, undoStack, redoStack, selection, partIdx, pageNum, needsLogin, lastError, 操作("连音线删", Pair("声部", sel.声部), Pair("小节", sel.小节), Pair("音", sel.音)), "删掉含第 ${sel.小节} 小节这个音的连音线")
    }
}
