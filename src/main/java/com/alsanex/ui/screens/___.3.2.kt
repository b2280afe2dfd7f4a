package com.alsanex.ui.screens

data class 认谱音(
    val midi: Int,
    val 音名: String,
    val 唱名: String,
    val 八度: Int
) {
    /**
     * The label is the octave name from 八度名 followed by the 唱名 syllable.
     */
    val 标签: String get() = "${八度名(八度)}${唱名}"
}
