/*
 * Holds one note as immutable data: pitch, duration, beat position and optional markings or chord
 * pitches.
 */
package com.alsanex.ui.screens

/**
 * 音符 — 包含音名、MIDI 音高、时值、节拍位置
 */
data class 谱音(
    val 音名: String,
    val midi: Int,
    val 时值: Float,
    val 拍: Float,
    val 连: Int = 0,
    val 记号: List<String> = emptyList(),
    val 临时: String = "",
    val 倚音: String = "",
    val midis: List<Int> = emptyList(),
    val 三连音: Int = 0
) {
    /**
     * Lists all ten fields with their names, in declaration order.
     */
    override fun toString(): String = "谱音(" +
        "音名=$音名, " +
        "midi=$midi, " +
        "时值=$时值, " +
        "拍=$拍, " +
        "连=$连, " +
        "记号=$记号, " +
        "临时=$临时, " +
        "倚音=$倚音, " +
        "midis=$midis, " +
        "三连音=$三连音)"
}
