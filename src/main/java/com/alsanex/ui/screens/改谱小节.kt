package com.alsanex.ui.screens

/** 一个小节：号、音数、拍数和与其中的音。 */
data class 改谱小节(val 号: Int, val 音数: Int, val 拍数和: Double, val 音: List<改谱音>)
