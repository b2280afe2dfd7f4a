/*
 * A speed of zero or below counts as unset and takes the snapshot's speed instead.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 播放速度未设定时取谱的速度
internal suspend fun CoroutineScope.`ensurePlaySpeed`(
    `c`: `改谱快照`,
    `播放速度`: MutableState<Int>
) {
    if (`播放速度`.value <= 0) `播放速度`.value = `c`.`速度`
}
