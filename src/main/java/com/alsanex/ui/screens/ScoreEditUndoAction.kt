/*
 * Packages the undo and redo stacks, current snapshot, sent operations, selection, busy flag and
 * hint into a () -> Unit callback that hands them to undo on each call.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ScoreEditUndoAction(
    private val undoStack: MutableState<List<改谱快照>>,
    private val busy: MutableState<Boolean>,
    private val redoStack: MutableState<List<改谱快照>>,
    private val current: MutableState<改谱快照?>,
    private val sentOps: MutableState<List<JSONObject>>,
    private val selected: MutableState<改谱选中?>,
    private val hint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Argument order differs from the constructor's, so reordering parameters here must match
        // undo's signature.
        undo(undoStack, busy, redoStack, current, sentOps, selected, hint)
    }
}
