package com.alsanex.ui.screens

/** 孩子的汇总（今天 / 近七天 / 记录 / 每天） */
data class 家长汇总(
    val 孩子名: String,
    val 今天: Int,
    val 近七天: Int,
    val 记录: List<家长记录>,
    val 每天: List<家长每日>
)
