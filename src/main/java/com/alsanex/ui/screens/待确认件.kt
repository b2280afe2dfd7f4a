package com.alsanex.ui.screens

// 待确认件：一次练习的摘要（目录、曲名、时间、小节数、音符数、音域、自检结果、声部）。
internal data class 待确认件(
    val 目录: String,
    val 曲名: String,
    val 时间: String,
    val 小节数: Int,
    val 音符数: Int,
    val 音域: String,
    val 自检: String,
    val 声部: String = ""
)
