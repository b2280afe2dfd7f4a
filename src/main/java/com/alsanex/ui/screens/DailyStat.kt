package com.alsanex.ui.screens

/** 家长端：某一天的练习次数和节奏均分 */
data class 家长每日(val 日: String, val 次数: Int, val 节奏均分: Int)
