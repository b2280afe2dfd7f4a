/*
 * Draws the edit page's score area from c and the shared state holders, and holds the tap logic
 * that edits that state. When c.谱面's 谱种 is "简谱", the composable shows 简谱谱面 and stops. Otherwise it
 * shows 声部谱组 over the window starting at windowStart, passing a PlaceNoteCallbackAction built from
 * the same holders. 点谱处理 reads a tap and either selects the note under it, or moves the located
 * bar. When an insert duration is pending, it also builds a 插音 operation for 改一手 and clears that
 * duration.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 改谱编辑页的谱面区（BoxWithConstraints 内容）。
 *
 * 简谱时显示简谱谱面；否则显示声部谱组，点谱交给 [点谱处理]：
 * 点中已有音则选中它；点空处则定位到该小节，有待插时值时经 改一手 插音。
 */
class PlaceNoteHandler(
    private val c: 改谱快照,
    private val windowLength: Int,
    private val staffHeight: Dp,
    private val perLine: Int,
    private val curPart: MutableState<Int>,
    private val windowStart: MutableState<Int>,
    private val playBar: MutableState<Int?>,
    private val sel: MutableState<改谱选中?>,
    private val locateBar: MutableState<Int?>,
    private val fineBar: MutableState<Int>,
    private val tip: MutableState<String?>,
    private val insertValue: MutableState<String?>,
    private val insertRel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<改谱快照?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val dir: String,
    private val undoStack: MutableState<List<改谱快照>>,
    private val redoStack: MutableState<List<改谱快照>>,
    private val needLogin: MutableState<Boolean>,
    private val err: MutableState<String?>,
) {

    /** 谱面区渲染入口。 */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // parts is computed on every recomposition but is only passed on when nothing is selected
        // and playback is off.
        val parts = 问题小节们(c, curPart.value)
        val isJianpu = c.谱面?.谱种 == "简谱"
        if (isJianpu) {
            // The !! cannot throw here, because the check above is only true when 谱面 is non-null.
            // 小节数 falls back to 1 when null. 对齐起 falls back to null when 拍号 is missing or blank
            // and to 0 otherwise, so "3/4" gives 0 and "" gives null.
            简谱谱面(
                c.谱面!!,
                1,
                c.谱面?.小节数 ?: 1,
                c.谱面?.对齐起
                    ?: (if ((c.谱面?.拍号 ?: "").isBlank()) null else 0),
                0,
                520.dp,
                Modifier.fillMaxWidth(1f),
            )
            // Returning here skips the voice-group view and its tap callback entirely.
            return
        }
        val from = windowStart.value
        // 播放中高亮当前声部，否则跟随选中的音
        val tp = if (playBar.value != null) curPart.value
                 else sel.value?.声部 ?: curPart.value
        // The playback bar wins over the selected note's bar, which wins over locateBar; for
        // example, playing bar 5 while bar 2 is selected passes 5.
        val todo = playBar.value ?: sel.value?.小节 ?: locateBar.value
        声部谱组(
            c.谱面,
            from,
            windowLength,
            staffHeight,
            perLine,
            null,
            curPart.value,
            Modifier.fillMaxWidth(1f),
            null,
            true,
            PlaceNoteCallbackAction(
                c, sel, curPart, fineBar, tip, locateBar, insertValue, insertRel, scope, busy,
                saveResult, current, sentOps, ctx, dir, undoStack, redoStack, needLogin, err,
            ),
            tp,
            todo,
            c.拍of(sel.value),
            sel.value != null && playBar.value == null,
            if (sel.value == null && playBar.value == null) parts else null,
            true,
        )
    }

    /**
     * Kept in the companion so it can be called without an instance; it receives every state
     * holder it touches as a parameter.
     */
    companion object {
        /**
         * 处理谱面上的一次点击。
         *
         * @param part 点中的声部
         * @param 回报 点谱位置文本，由 [解析点谱] 解析出小节与拍
         */
        fun 点谱处理(
            chart: 改谱快照,
            selected: MutableState<改谱选中?>,
            currentVoice: MutableState<Int>,
            detailBar: MutableState<Int>,
            hint: MutableState<String?>,
            locateBar: MutableState<Int?>,
            insertDuration: MutableState<String?>,
            insertRelative: MutableState<String?>,
            scope: CoroutineScope,
            busy: MutableState<Boolean>,
            saveResult: MutableState<String?>,
            current: MutableState<改谱快照?>,
            sentOps: MutableState<List<JSONObject>>,
            context: Context,
            dir: String,
            undoStack: MutableState<List<改谱快照>>,
            redoStack: MutableState<List<改谱快照>>,
            needLogin: MutableState<Boolean>,
            failure: MutableState<String?>,
            part: Int,
            回报: String,
        ) {
            // A 回报 that 解析点谱 cannot parse is ignored, leaving all state unchanged.
            val pn = 解析点谱(回报) ?: return
            val bar = pn.first
            val beat = pn.second
            // 点中已有音 → 选中它；点空处 → 定位到该小节
            val hitNote = chart.按拍找音(part, bar, beat)
            // A hit replaces the selection and clears the hint but leaves locateBar untouched.
            if (hitNote != null) {
                selected.value = hitNote
                currentVoice.value = part
                detailBar.value = bar
                hint.value = null
            } else {
                // A miss keeps the current selection; only the located bar, detail bar and voice
                // move.
                locateBar.value = bar
                detailBar.value = bar
                currentVoice.value = part
                // Read once into ins, so the null written after 改一手 does not change what this tap
                // sends.
                val ins = insertDuration.value
                if (ins == null) {
                    // 提示即可，不破坏已有选音
                    hint.value = "第 ${bar} 小节第 ${fmt(beat)} 拍上没有音符；选中留在上一个音（要改它继续点上面的时值条）"
                } else {
                    // 插音：经 改一手 提交
                    val bars = chart.小节表Of(part)
                    // A bar with no entry yields an empty list, which makes the insert index 1.
                    val nAll = bars.firstOrNull { it.号 == bar }?.音 ?: emptyList()
                    // The selection anchors the insert only when it sits in the tapped part and
                    // bar.
                    val curSel = selected.value?.takeIf { it.声部 == part && it.小节 == bar }
                    // With an anchor at 音 3, "之后" gives 4 and any other value, including null,
                    // gives 3. Without an anchor, notes at 拍 1, 2 and 3 and a tap at 2.5 give 2 +
                    // 1 = 3.
                    val insertIdx = when {
                        curSel != null -> curSel.音 + (if (insertRelative.value == "之后") 1 else 0)
                        else -> nAll.count { it.拍 <= beat } + 1
                    }
                    // 音名取同小节选中音，否则取任意选中音，都没有则用 C4
                    val name = curSel?.let { s -> chart.小节表Of(s.声部).firstOrNull { it.号 == s.小节 }?.音?.firstOrNull { it.序 == s.音 }?.名 }
                        ?: selected.value?.let { s -> chart.小节表Of(s.声部).firstOrNull { it.号 == s.小节 }?.音?.firstOrNull { it.序 == s.音 }?.名 }
                        ?: "C4"
                    val dOp: JSONObject = 操作("插音", "声部" to part, "小节" to bar, "音" to insertIdx, "音名" to name, "时值" to ins)
                    // Without an anchor the hint shows "-" and no relation word.
                    val whereIdx: Any = if (curSel != null) curSel.音 else "-"
                    val rel = if (curSel != null) insertRelative.value else ""
                    // For example, bar 4, an anchor at 音 2, "之后", C4 and duration "1" produce the
                    // text "在第 4 小节第 2 个音之后插入 C4（1 拍）".
                    改一手(scope, busy, hint, saveResult, current, sentOps, context, dir, undoStack, redoStack, selected, currentVoice, detailBar, needLogin, failure, dOp,
                        "在第 ${bar} 小节第 ${whereIdx} 个音${rel}插入 ${name}（${ins} 拍）"
                    )
                    // Cleared once 改一手 returns, so the chosen duration is used for one tap only. The
                    // next empty tap just shows the hint.
                    insertDuration.value = null
                }
            }
        }
    }
}
