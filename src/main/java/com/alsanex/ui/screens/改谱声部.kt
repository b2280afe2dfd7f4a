/*
 * Groups one numbered, named part's bars with its optional chart.
 */
package com.alsanex.ui.screens

data class 改谱声部(
    val 号: Int,
    val 名: String,
    val 小节们: List<改谱小节>,
    val 谱面: 谱面? = null
)
