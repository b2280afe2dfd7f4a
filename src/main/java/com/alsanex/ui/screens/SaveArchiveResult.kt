package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// 保存：把已发操作发存档，返回存档结果
internal suspend fun CoroutineScope.`saveArchiveResult`(
    `ctx`: Context,
    `目录`: String,
    `已发操作`: MutableState<List<JSONObject>>
): `存档结果` = `发存档`(`ctx`, `目录`, `已发操作`.value)
