package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// 给选中的音设置倚音；名为空白时表示删掉倚音
class GraceNoteNamer(
    private val selectedState: MutableState<改谱选中?>,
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
    private val curPartState: MutableState<Int>,
    private val highlightBarState: MutableState<Int>,
    private val needLoginState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit { override fun invoke(名: String) { selectedState.value?.let { s -> 改一手(scope, busyState, hintState, saveResultState, currentState, sentOpsState, context, dir, undoStackState, redoStackState, selectedState, curPartState, highlightBarState, needLoginState, errorState, 操作("倚音", "声部" to s.声部, "小节" to s.小节, "音" to s.音, "倚音" to 名), if (名.isBlank()) "第 ${s.小节} 小节这个音的倚音删掉了" else "第 ${s.小节} 小节这个音前面加了倚音 ${名}") } } }
