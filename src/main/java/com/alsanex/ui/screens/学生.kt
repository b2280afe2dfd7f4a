package com.alsanex.ui.screens

/**
 * Counts are Ints; 最近 (the last practice time) stays a String as given.
 */
internal data class 学生(
    val id: String, val 学生uid: String, val 名字: String, val 班级: String,
    val 练习次数: Int, val 最佳分: Int, val 最近: String
)
