package com.alsanex.ui.screens

/**
 * 认音目标：MIDI 音高、基本音级（0=C … 6=B）与升降（-1 降、1 升、其余为还原）。
 */
private data class 认音目标(val midi: Int, val 基: Int, val 变: Int) {
    val 名字: String get() { val n = 唱名[基]; return when (变) { -1 -> "降$n"; 1 -> "升$n"; else -> n } }
    /**
     * Octave is midi / 12 - 1, so midi 60 with 基 0 gives "C4".
     */
    val 音名: String
        get() = listOf("C","D","E","F","G","A","B")[基] + when (变) { -1 -> "b"; 1 -> "#"; else -> "" } + (midi / 12 - 1)
}
