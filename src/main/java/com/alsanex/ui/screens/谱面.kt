/*
 * Holds one score as immutable data: measures, optional per-measure annotation lists, and a voice
 * lookup falling back to the whole score.
 */
package com.alsanex.ui.screens

/**
 * 乐谱 — 包含所有小节信息、谱号、连音线和力度
 */
data class 谱面(
    val 曲名: String,
    val 拍号: String,
    val 每小节拍数: Int,
    val 速度: Int,
    val 调号: Int,
    val 小节: List<谱小节>,
    val 连音线: List<连音段> = emptyList(),
    val 渐强渐弱: List<Pair<Int, String>> = emptyList(),
    val clef: String = "G2",           // 谱号
    val 声部们: List<声部谱面> = emptyList(),
    val 力度: List<Pair<Int, String>> = emptyList(),
    val 弓法: List<Pair<Int, String>> = emptyList(),
    val 谱种: String = "五线谱",
    val 对齐起: Int? = null,
    val 变拍号: List<Pair<Int, String>> = emptyList(),
    val 反复: List<Pair<Int, Int>> = emptyList(),
    val 跳房子: List<Pair<Int, Int>> = emptyList()
) {
    val 小节数: Int get() = 小节.size
    /**
     * Without a voice list the score is one voice, matching 声部's fallback.
     */
    val 声部数: Int get() = if (声部们.isEmpty()) 1 else 声部们.size
    /** 按声部号(从 1 起)取声部谱面，没有该声部时返回自身 */
    fun 声部(partNo: Int): 谱面 = 声部们.getOrNull(partNo - 1)?.谱 ?: this

    /** 取号在 [start, start + count) 内的小节 */
    fun 段(start: Int, count: Int): List<谱小节> {
        // Selects by each measure's 号, not list position; start 3, count 2 keeps 号 3 and 4.
        return 小节.filter { it.号 in start until (start + count) }
    }
}
