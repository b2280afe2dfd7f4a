package com.alsanex.ui.screens

/** 一次演奏记录 */
data class 家长记录(
    val 曲名: String,
    val 总分: Int,
    val 音准: Int,
    val 节奏: Int,
    val 速度稳定: Int,
    val 时间: String,
    val 小节数: Int
)
