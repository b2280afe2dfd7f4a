package com.alsanex.ui.screens

/**
 * Generated equals compares 字节 by reference, not by array contents.
 */
data class 上传件(
    val 名: String,          // 显示名
    val 字节: ByteArray,      // 文件字节
    val 曲名: String,      // 这个文件带的曲名
    val 状态: String = "待上传",   // 上传状态
    val 步骤: String = "",     // 进度行
    val 回话: String = "",    // 回来的话
    val 件名: String = "", // 给的新文件名
    val 已收下: Boolean = false,  // 是否已收下
)
