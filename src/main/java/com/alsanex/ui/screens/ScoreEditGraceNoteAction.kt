/*
 * Builds one grace-note edit for a single selected note and passes it to applyMove, along with
 * every piece of editor state this class holds. The class is a (String) -> Unit, so an instance
 * can be handed over wherever a string callback is expected. Each call sends the selection's part,
 * bar and note, plus the given value.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

private class ScoreEditGraceNoteAction(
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
        // A blank value, whether empty or only spaces, picks the deletion message. Any other value
        // is quoted after the bar number as the added grace note.
        applyMove(
            scope, busy, hint, saveResult, current, sentOps, ctx, dir,
            undoStack, redoStack, selected, currentPart, tieBar, needLogin, error,
            op("倚音", "声部" to selection.part, "小节" to selection.bar, "音" to selection.note, "倚音" to value),
            if (value.isBlank()) "第 ${selection.bar} 小节这个音的倚音删掉了"
            else "第 ${selection.bar} 小节这个音前面加了倚音 $value",
        )
    }
}
