/*
 * Immutable data class compared by field values; 拍 defaults to 1.0 and 临时 to "".
 */
package com.alsanex.ui.screens

data class 改谱音(
    val 序: Int,
    val 原文: String,
    val 名: String,
    val 时值: String,
    val 休止: Boolean,
    val 和弦: Boolean,
    val 音名们: List<String>,
    val 拍: Double = 1.0,
    val 临时: String = ""
)
