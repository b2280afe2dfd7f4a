package com.alsanex.ui.screens

// 空回调：忽略两个参数
internal object UploadScorePageNoOp : (String, String) -> Unit { override fun invoke(p1: String, p2: String) {} }
