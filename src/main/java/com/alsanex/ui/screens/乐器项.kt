package com.alsanex.ui.screens

/**
 * 一件乐器的清单条目
 * @param 名 乐器名
 * @param 家族 乐器家族
 * @param 默认方式 默认形态，缺省为"弹"
 */
data class 乐器项(
    val 名: String,
    val 家族: String,
    val 多声部: Boolean,
    val 音域: String,
    val 备注: String,
    val 移调: Int? = 0,
    val 出题音区: List<出题档> = emptyList(),
    val 谱号: String = "G2",
    val 默认方式: String = "弹",
)
