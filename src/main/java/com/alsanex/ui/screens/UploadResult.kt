package com.alsanex.ui.screens

// 上传后回来的结果
internal data class 上传回话(
    val ok: Boolean,
    val 状: String,    // 状态码
    val 话: String,   // 回来的话
    val 件: String = "", // 新文件名
)
