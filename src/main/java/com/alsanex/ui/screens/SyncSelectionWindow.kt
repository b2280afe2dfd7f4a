/*
 * Works like the play-bar sync but is driven by the selection, which also sets the current part.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 把细带小节、当前声部与谱面窗口同步到选中的小节
internal suspend fun CoroutineScope.`syncSelectionWindow`(
    `窗长`: Int,
    `选中`: MutableState<`改谱选中`?>,
    `细带小节`: MutableState<Int>,
    `当前声部`: MutableState<Int>,
    `窗起`: MutableState<Int>
) {
    `选中`.value?.let { s ->
        `细带小节`.value = s.`小节`
        // Reads the state again instead of using s, and keeps the current part if that read is
        // null.
        `当前声部`.value = `选中`.value?.`声部` ?: `当前声部`.value
        if (s.`小节` !in `窗起`.value until `窗起`.value + `窗长`)
            `窗起`.value = ((s.`小节` - 1) / `窗长` * `窗长`) + 1
    }
}
