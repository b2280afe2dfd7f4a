/*
 * Immutable record visible only in this file, holding 目标 and 作答 ints, the 对 flag and a Long 毫秒
 * count.
 */
package com.alsanex.ui.screens

private data class 听音一题(
    val 目标: Int,
    val 作答: Int,
    val 对: Boolean,
    val 毫秒: Long
)
