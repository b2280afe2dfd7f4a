package com.alsanex.ui.screens

/** 一个小节：编号、音符与该小节内的休止符。 */
data class 谱小节(
    val 号: Int,
    val 音: List<谱音>,
    val 休止: List<休止符> = emptyList()
)
