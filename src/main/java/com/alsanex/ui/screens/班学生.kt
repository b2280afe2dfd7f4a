/*
 * An immutable value record of one String, one Boolean and two Int fields.
 */
package com.alsanex.ui.screens

internal data class 班学生(
    val 名字: String,
    val 练过: Boolean,
    val 报告数: Int,
    val 最佳: Int
)
