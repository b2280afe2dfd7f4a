/*
 * Stores the selected note as the tie start for ScoreEditTieEndAction and sets a hint naming its
 * 声部, 小节 and 音.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class ScoreEditTieStartAction(
    private val selection: 改谱选中,
    private val tieStart: MutableState<改谱选中?>,
    private val hint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tieStart.value = selection
        hint.value = "起点记下了：声部${selection.声部} 第 ${selection.小节} 小节第 ${selection.音} 个音 —— 现在点**终点**那个音"
    }
}
