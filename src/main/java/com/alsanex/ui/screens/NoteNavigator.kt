/*
 * Moves the selection one note forward or back through the current part. Notes are flattened in
 * bar order, then note order. Each move also highlights that bar and clears the hint.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 在当前声部的全部音之间按步骤方向前后移动选中（未选中时从第一个音开始），并高亮所在小节
class NoteNavigator(
    private val chart: 改谱快照,
    private val curPartState: MutableState<Int>,
    private val selectedState: MutableState<改谱选中?>,
    private val highlightBarState: MutableState<Int>,
    private val hintState: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(步骤: Int) {
                    val pId = curPartState.value
                    val flat = chart.小节表Of(pId).sortedBy { it.号 }.flatMap { b -> b.音.sortedBy { it.序 }.map { b.号 to it.序 } }
                    if (flat.isNotEmpty()) {
                        // -1 means nothing is selected, or the selection is not in this part.
                        val curIdx = selectedState.value?.let { s -> flat.indexOfFirst { it.first == s.小节 && it.second == s.音 } } ?: -1
                        // Positive steps go forward and others go back. From -1, either direction
                        // lands on 0, and coerceIn pins both ends.
                        val ni = (
                            when {
                            步骤 > 0 -> curIdx + 1
                            else -> if (curIdx < 0) 0 else curIdx - 1
                        }).coerceIn(0, flat.size - 1)
                        flat[ni].let { (bar, note) -> selectedState.value = 改谱选中(pId, bar, note); highlightBarState.value = bar; hintState.value = null }
                    }
                }
}
