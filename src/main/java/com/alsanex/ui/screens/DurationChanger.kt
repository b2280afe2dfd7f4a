package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// 把选中的音的时值改成给定值
class DurationChanger(
    private val selection: 改谱选中,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val hintState: MutableState<String?>,
    private val saveResultState: MutableState<String?>,
    private val currentState: MutableState<改谱快照?>,
    private val sentOpsState: MutableState<List<JSONObject>>,
    private val context: Context,
    private val dir: String,
    private val undoStackState: MutableState<List<改谱快照>>,
    private val redoStackState: MutableState<List<改谱快照>>,
    private val selectedState: MutableState<改谱选中?>,
    private val curPartState: MutableState<Int>,
    private val highlightBarState: MutableState<Int>,
    private val needLoginState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit { override fun invoke(值: String) = 改一手(scope, busyState, hintState, saveResultState, currentState, sentOpsState, context, dir, undoStackState, redoStackState, selectedState, curPartState, highlightBarState, needLoginState, errorState, 操作("改时值", "声部" to selection.声部, "小节" to selection.小节, "音" to selection.音, "时值" to 值), "第 ${selection.小节} 小节第 ${selection.音} 个音时值改成 ${值}") }
