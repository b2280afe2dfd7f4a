/*
 * Adapts a two-argument callback, taking a bar number and a string, into one call to
 * PlaceNoteHandler.点谱处理. Each call passes on every stored state holder, the coroutine scope, the
 * context and dir unchanged, together with the two arguments. Because the same MutableState
 * instances are passed, any writes the handler makes are seen by everything else holding them.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Holds references only and keeps no state of its own, so building it has no side effects.
 */
class PlaceNoteCallbackAction(
    private val chart: 改谱快照,
    private val selected: MutableState<改谱选中?>,
    private val currentVoice: MutableState<Int>,
    private val detailBar: MutableState<Int>,
    private val hint: MutableState<String?>,
    private val locateBar: MutableState<Int?>,
    private val insertDuration: MutableState<String?>,
    private val insertRelative: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val saveResult: MutableState<String?>,
    private val current: MutableState<改谱快照?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val context: Context,
    private val dir: String,
    private val undoStack: MutableState<List<改谱快照>>,
    private val redoStack: MutableState<List<改谱快照>>,
    private val needLogin: MutableState<Boolean>,
    private val failure: MutableState<String?>
) : Function2<Int, String, Unit> {

    override fun invoke(bar: Int, 回报: String) {

        // The bar argument goes to the handler's part parameter, not to detailBar or locateBar.
        PlaceNoteHandler.点谱处理(
            chart = chart,
            selected = selected,
            currentVoice = currentVoice,
            detailBar = detailBar,
            hint = hint,
            locateBar = locateBar,
            insertDuration = insertDuration,
            insertRelative = insertRelative,
            scope = scope,
            busy = busy,
            saveResult = saveResult,
            current = current,
            sentOps = sentOps,
            context = context,
            dir = dir, undoStack = undoStack,
            redoStack = redoStack, needLogin = needLogin,
            failure = failure,
            part = bar, 回报 = 回报
        )
    }
}
