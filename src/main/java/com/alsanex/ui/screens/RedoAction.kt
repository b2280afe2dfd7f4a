/*
 * Wraps 改谱编辑Screen重做 as a no-argument callback. invoke forwards the six held states in the same
 * order the constructor takes them.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class RedoAction(
    private val 重做栈MutableState: MutableState<List<改谱快照>>,
    private val 忙碌MutableState: MutableState<Boolean>,
    private val 撤销栈MutableState: MutableState<List<改谱快照>>,
    private val 当前MutableState: MutableState<改谱快照?>,
    private val 提示MutableState: MutableState<String?>,
    private val 已发操作MutableState: MutableState<List<JSONObject>>,
) : () -> Unit {
    override fun invoke() = 改谱编辑Screen重做(重做栈MutableState, 忙碌MutableState, 撤销栈MutableState, 当前MutableState, 提示MutableState, 已发操作MutableState)
}
