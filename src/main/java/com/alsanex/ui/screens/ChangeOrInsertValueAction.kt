/*
 * Applies a chosen duration value in one of two ways. With a note selected, it passes a 改时值
 * operation naming that note's 声部, 小节 and 音 to 改一手, along with all the shared editing state.
 * Without a selection, it stores the value as the duration for the next inserted note and updates
 * the prompt.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ChangeOrInsertValueAction(private val sel: 改谱选中?, private val v: String, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val prompt: MutableState<String?>, private val saveResult: MutableState<String?>, private val chart: MutableState<改谱快照?>, private val sent: MutableState<List<JSONObject>>, private val ctx: Context, private val dir: String, private val undoStack: MutableState<List<改谱快照>>, private val redoStack: MutableState<List<改谱快照>>, private val selection: MutableState<改谱选中?>, private val partIdx: MutableState<Int>, private val pageNum: MutableState<Int>, private val needsLogin: MutableState<Boolean>, private val lastError: MutableState<String?>, private val insertDur: MutableState<String?>, private val insertRel: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // sel is captured when the action is built, so a later selection change does not alter
        // which note this edits.
        if (sel != null) 改一手(scope, busy, prompt, saveResult, chart, sent, ctx, dir, undoStack, redoStack, selection, partIdx, pageNum, needsLogin, lastError, 操作("改时值", Pair("声部", sel.声部), Pair("小节", sel.小节), Pair("音", sel.音), Pair("时值", v)), "第 ${sel.小节} 小节这个音改成 ${v} 拍")
        else {
            // No note selected: remember the duration for the next inserted note
            insertDur.value = v
            // The hint checks the live selection state rather than sel, so it mentions insertRel
            // only when a selection currently exists.
            val hint = if (selection.value != null) "点谱上拍位：插在选中音${insertRel.value}" else "点谱上的拍位，就按 ${v} 拍插一个音"
            prompt.value = hint
        }
    }
}
