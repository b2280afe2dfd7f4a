/*
 * Holds one 件's progress as an immutable value; every count defaults to zero, 提示 to empty and 状态
 * to 排队中.
 */
package com.alsanex.ui.screens

internal data class 件进度(
    val 件: String,
    val 状态: String = "排队中",
    val 总页: Int = 0,
    val 已完成页: Int = 0,
    val 当前页: Int = 0,
    val 已用秒: Int = 0,
    val 提示: String = "",
    val 待确认件们: List<String> = emptyList()
)
