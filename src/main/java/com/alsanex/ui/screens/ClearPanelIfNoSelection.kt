/*
 * Only ever clears the panel flag; with a selection present, the flag keeps its value.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 没有选中时关闭编辑面板
internal suspend fun CoroutineScope.`clearPanelIfNoSelection`(
    `选中`: MutableState<`改谱选中`?>,
    `面板开`: MutableState<Boolean>
) {
    if (`选中`.value == null) `面板开`.value = false
}
