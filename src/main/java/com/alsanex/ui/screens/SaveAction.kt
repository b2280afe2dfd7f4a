/*
 * Wraps 改谱编辑Screen保存 as a no-argument callback that holds the coroutine scope, Context, directory
 * and editor states the save needs. Each invoke passes the same eleven values in constructor
 * order. The MutableState objects themselves are passed, so any writes the save makes reach the
 * screen's state.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class SaveAction(
    private val 作用域: CoroutineScope,
    private val 当前MutableState: MutableState<改谱快照?>,
    private val 忙碌MutableState: MutableState<Boolean>,
    private val 已发操作MutableState: MutableState<List<JSONObject>>,
    private val 存结果MutableState: MutableState<String?>,
    private val 提示MutableState: MutableState<String?>,
    private val ctx: Context,
    private val 目录: String,
    private val 需登录MutableState: MutableState<Boolean>,
    private val 撤销栈MutableState: MutableState<List<改谱快照>>,
    private val 重做栈MutableState: MutableState<List<改谱快照>>,
) : () -> Unit {
    override fun invoke() = 改谱编辑Screen保存(作用域, 当前MutableState, 忙碌MutableState, 已发操作MutableState, 存结果MutableState, 提示MutableState, ctx, 目录, 需登录MutableState, 撤销栈MutableState, 重做栈MutableState)
}
