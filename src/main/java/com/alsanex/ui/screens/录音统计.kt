package com.alsanex.ui.screens

/**
 * 当前这次录到的波形统计：时长、演奏峰值、均方根、削顶比例、起音数和预备拍数。
 */
internal data class 录音统计(
    val 秒: Double,
    val 演奏峰值: Int,
    val 演奏均方根: Int,
    val 演奏削顶比例: Double,
    val 演奏起音数: Int,
    val 预备拍数: Int
)
