/*
 * Completes a two-step tie by joining the start note stored in tieStart with this instance's
 * selection as the end. The pair is sent through 改一手 as one 连音线加 操作. If no start is stored, the
 * call only sets a hint asking for the start first, so ScoreEditTieStartAction must have filled
 * tieStart beforehand.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ScoreEditTieEndAction(
    private val selection: 改谱选中,
    private val tieStart: MutableState<改谱选中?>,
    private val hint: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<改谱快照?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val dir: String,
    private val undoStack: MutableState<List<改谱快照>>,
    private val redoStack: MutableState<List<改谱快照>>,
    private val selectedState: MutableState<改谱选中?>,
    private val currentPart: MutableState<Int>,
    private val tieBar: MutableState<Int>,
    private val needLogin: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Read once into a local so the null check smart-casts and the same start is used
        // throughout.
        val start = tieStart.value
        if (start == null) {
            hint.value = "先点「从这起连」"
        } else {
            // The 声部 comes only from the start note; the end note contributes just 小节 and 音.
            改一手(
                scope, busy, hint, saveResult, current, sentOps, ctx, dir,
                undoStack, redoStack, selectedState, currentPart, tieBar, needLogin, error,
                操作("连音线加", "声部" to start.声部, "小节" to start.小节, "音" to start.音,
                    "止小节" to selection.小节, "止音" to selection.音),
                "连音线：第 ${start.小节} 小节第 ${start.音} 个音 → 第 ${selection.小节} 小节第 ${selection.音} 个音",
            )
            // Cleared after 改一手 returns, so each start pairs with one end, and a further end tap
            // shows the hint again.
            tieStart.value = null
        }
    }
}
