package com.alsanex.ui.screens

/** 一个声部：号、名，以及它的谱面（可能没有）。 */
data class 声部谱面(
    val 号: Int,
    val 名: String,
    val 谱: 谱面?,
)
