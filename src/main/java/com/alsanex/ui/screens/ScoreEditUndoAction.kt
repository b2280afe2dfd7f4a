package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Undo callback. It only forwards its captured states to undo, so the edit screen's stacks and
 * snapshot stay shared.
 */
private class ScoreEditUndoAction(
    private val undoStack: MutableState<List<ChartSnapshot>>,
    private val busy: MutableState<Boolean>,
    private val redoStack: MutableState<List<ChartSnapshot>>,
    private val current: MutableState<ChartSnapshot?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val selected: MutableState<ScoreSelection?>,
    private val hint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        undo(undoStack, busy, redoStack, current, sentOps, selected, hint)
    }
}
