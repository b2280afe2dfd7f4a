package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.random.Random

private val 升序 = listOf(3,0,4,1,5,2,6) // F C G D A E B
private val 降序 = listOf(6,2,5,1,4,0,3) // B E A D G C F

// 换下一题：尽量避开与当前相同的目标（最多重抽 30 次），满 10 题后标记完成
private fun 下一题(
    题目列表: List<认音目标>,
    目标: MutableState<认音目标>,
    已作答: MutableState<Boolean>,
    已揭晓: MutableState<Boolean>,
    选中项: MutableState<Int>,
    已提示: MutableState<Boolean>,
    题号: MutableState<Int>,
    已完成: MutableState<Boolean>
) {
    var 候选 = 题目列表[Random.nextInt(题目列表.size)]
    var 重抽次数 = 0
    // At most 30 redraws, so a one-item list cannot loop forever. An empty list throws in nextInt.
    while (候选 == 目标.value && 重抽次数 < 30) {
        候选 = 题目列表[Random.nextInt(题目列表.size)]
        重抽次数++
    }
    目标.value = 候选
    已作答.value = false
    已揭晓.value = false
    选中项.value = -1
    已提示.value = false
    // The counter stops at 9. The tenth question sets completion instead.
    if (题号.value + 1 >= 10) {
        已完成.value = true
    } else {
        题号.value = 题号.value + 1
    }
}

// 调号内各音级的升降：正数为升号个数，负数为降号个数
private fun 调内变(升降数: Int): IntArray {
    val 变化 = IntArray(7)
    if (升降数 > 0) {
        // Counts above 7 are capped. For example, 2 marks indices 3 and 0.
        for (i in 0 until minOf(升降数, 7)) {
            变化[升序[i]] = 1
        }
    }
    if (升降数 < 0) {
        for (i in 0 until minOf(-升降数, 7)) {
            变化[降序[i]] = -1
        }
    }
    return 变化
}

private fun 音名Of(midi:Int): String {
    val names = listOf("C","C#","D","D#","E","F","F#","G","G#","A","A#","B")
    // The +12 keeps the index in 0..11 for negative input. 60 gives "C" and octave 60/12-1 = 4, so
    // "C4".
    val n = names[(midi%12+12)%12]
    val o = midi/12 - 1
    return "$n$o"
}

private fun 题池(mode: String): List<Int> = when(mode){
    "唱"->listOf(60,64,67); "弹"->listOf(60,67,72); "吹"->listOf(67,72,74); "拉"->listOf(62,69,74); else->listOf(60,64,67)
}
