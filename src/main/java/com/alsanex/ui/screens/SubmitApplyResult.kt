package com.alsanex.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// 改一手：把新表发申请，返回申请结果
internal suspend fun CoroutineScope.`submitApplyResult`(`ctx`: Context, `目录`: String, `新表`: List<JSONObject>): `申请结果` = `发申请`(`ctx`, `目录`, `新表`)
