package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Callback that takes an accidental type for the one note captured in selection. Build a fresh
 * instance when the selection changes.
 */
private class ScoreEditTempMarkAction(
    private val selection: ScoreSelection,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val hint: MutableState<String?>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<ChartSnapshot?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val ctx: Context,
    private val dir: String,
    private val undoStack: MutableState<List<ChartSnapshot>>,
    private val redoStack: MutableState<List<ChartSnapshot>>,
    private val selected: MutableState<ScoreSelection?>,
    private val currentPart: MutableState<Int>,
    private val tieBar: MutableState<Int?>,
    private val needLogin: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // An empty value is still sent as the type, but the hint reports a removal. A blank but
        // non-empty value is reported as a mark.
        applyMove(
            scope, busy, hint, saveResult, current, sentOps, ctx, dir,
            undoStack, redoStack, selected, currentPart, tieBar, needLogin, error,
            op("临时记号", "声部" to selection.part, "小节" to selection.bar, "音" to selection.note, "类型" to value),
            if (value.isEmpty()) "第 ${selection.bar} 小节这个音的临时记号去掉了"
            else "第 ${selection.bar} 小节这个音标了临时记号 $value",
        )
    }
}
