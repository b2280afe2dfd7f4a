/*
 * Holds one score entry as an immutable value, with equality, copy and destructuring generated
 * from its constructor fields.
 */
package com.alsanex.ui.screens

/**
 * Only name, notes, timesig and verified must be passed; every other field defaults to an empty
 * string, zero or false.
 */
data class ScoreItem(
    val name: String,
    val notes: Int,
    val timesig: String,
    val verified: Boolean,
    val file: String = "",
    val 拍号: String = "",
    val 调号: Int = 0,
    val tempo: Int = 0,
    val 可只弹一遍: Boolean = false,
    val 写作小节数: Int = 0,
    val 演奏小节数: Int = 0,
    val 双版本说明: String = "",
    val 乐器: String = "",
    val 教材: String = "",
)
