package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Second tap of a tie. It needs tieStart set first. Otherwise it only shows a hint and sends
 * nothing.
 */
private class ScoreEditTieEndAction(
    private val selection: ScoreSelection,
    private val tieStart: MutableState<ScoreSelection?>,
    private val hint: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<ChartSnapshot?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val dir: String,
    private val undoStack: MutableState<List<ChartSnapshot>>,
    private val redoStack: MutableState<List<ChartSnapshot>>,
    private val selectedState: MutableState<ScoreSelection?>,
    private val currentPart: MutableState<Int>,
    private val tieBar: MutableState<Int?>,
    private val needLogin: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val start = tieStart.value
        if (start == null) {
            hint.value = "先点「从这起连」"
        } else {
            // The op takes its part from the start note only. The end note's part is never sent.
            applyMove(
                scope, busy, hint, saveResult, current, sentOps, ctx, dir,
                undoStack, redoStack, selectedState, currentPart, tieBar, needLogin, error,
                op("连音线加", "声部" to start.part, "小节" to start.bar, "音" to start.note,
                    "止小节" to selection.bar, "止音" to selection.note),
                "连音线：第 ${start.bar} 小节第 ${start.note} 个音 → 第 ${selection.bar} 小节第 ${selection.note} 个音",
            )
            // Cleared as soon as applyMove returns, whatever its outcome, so the next tie needs a
            // new start tap.
            tieStart.value = null
        }
    }
}
