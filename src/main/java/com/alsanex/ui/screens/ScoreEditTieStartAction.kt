package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/**
 * First tap of a two-tap tie. It only records the start and never sends an op.
 */
private class ScoreEditTieStartAction(
    private val selection: ScoreSelection,
    private val tieStart: MutableState<ScoreSelection?>,
    private val hint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tieStart.value = selection
        hint.value = "起点记下了：声部${selection.part} 第 ${selection.bar} 小节第 ${selection.note} 个音 —— 现在点**终点**那个音"
    }
}
