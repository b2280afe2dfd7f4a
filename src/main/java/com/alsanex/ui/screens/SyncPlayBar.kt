/*
 * Tracks the playing bar; a null bar means nothing is playing, so nothing changes.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 把细带小节与谱面窗口同步到正在播放的小节
internal suspend fun CoroutineScope.`syncPlayBar`(
    `窗长`: Int,
    `播放小节`: MutableState<Int?>,
    `细带小节`: MutableState<Int>,
    `窗起`: MutableState<Int>
) {
    `播放小节`.value?.let { pb ->
        `细带小节`.value = pb
        if (pb !in `窗起`.value until `窗起`.value + `窗长`)
            // With window length 4 and bar 7, (7-1)/4*4+1 = 5, so the window shows bars 5–8.
            `窗起`.value = ((pb - 1) / `窗长` * `窗长`) + 1
    }
}
