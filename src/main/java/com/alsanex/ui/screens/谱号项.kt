package com.alsanex.ui.screens

/** 谱号项：名称、谱号与基准值。 */
data class 谱号项(val 名: String, val clef: String, val 基: Int)
