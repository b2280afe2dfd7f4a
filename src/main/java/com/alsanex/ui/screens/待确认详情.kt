package com.alsanex.ui.screens

/**
 * 待确认项的详情数据。
 */
internal data class 待确认详情(
    val 谱库: String,
    val 谱库文件: String,
    val 质检: String,
    val 来源: String,
    val 小节数: Int,
    val 音符数: Int,
    val 音域: String,
    /** 重复的曲名组；默认空。 */
    val 重复组: List<String> = emptyList(),
    /** 重复次数；默认 0。 */
    val 重复次数: Int = 0,
)
