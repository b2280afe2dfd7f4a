/*
 * Holds one chart-editing snapshot and answers part-keyed lookups. Each lookup searches 声部们 by 号
 * and falls back to the top-level 小节们 or 谱面 when no part matches. 拍of turns a selection into a
 * beat, and 按拍找音 turns a beat back into a selection.
 */
package com.alsanex.ui.screens

import org.json.JSONObject

/**
 * 改谱的快照：文本 + 小节结构 + 能不能存/守恒/问题/变更/要重新派生写作版，
 * 以及可选的 [谱面]、各声部 [声部们] 和最近一次操作 [末操作]。
 */
data class 改谱快照(
    val 文本: String,
    val 小节们: List<改谱小节>,
    val 小节数: Int,
    val 拍号: String?,
    val 速度: Int,
    val 应每拍: Double,
    val 能不能存: Boolean,
    val 守恒: Boolean,
    val 问题: List<String>,
    val 变更: List<String>,
    val 要重新派生写作版: Boolean,
    /** 可为空的谱面。 */
    val 谱面: 谱面? = null,
    /** 各声部的快照列表。 */
    val 声部们: List<改谱声部> = emptyList(),
    /** 最近一次操作，可为空。 */
    val 末操作: JSONObject? = null,
) {
    /** 声部数，至少为 1。 */
    val 声部数: Int get() = 声部们.size.coerceAtLeast(1)

    /** 某声部的小节列表；找不到时回落到 [小节们]。 */
    fun 小节表Of(part: Int): List<改谱小节> =
        声部们.firstOrNull { it.号 == part }?.小节们 ?: 小节们

    /**
     * 选中位置（声部/小节/音）所指音的拍位；找不到返回 0。
     */
    fun 拍of(selection: 改谱选中?): Float {
        if (selection == null) return 0f
        // A missing bar, like a missing note, yields beat 0.
        val chartBar = 小节表Of(selection.声部).firstOrNull { it.号 == selection.小节 } ?: return 0f
        return chartBar.音.firstOrNull { it.序 == selection.音 }?.拍?.toFloat() ?: 0f
    }

    /**
     * 在某声部某小节里找离 [beat] 最近的音；差距超过 0.26 拍或没有音时返回 null。
     */
    fun 按拍找音(part: Int, bar: Int, beat: Double): 改谱选中? {
        val chartBar = 小节表Of(part).firstOrNull { it.号 == bar } ?: return null
        var best: 改谱音? = null
        // The starting gap is far above any real gap, so the first note always becomes best.
        var bestGap = 1e9
        for (note in chartBar.音) {
            val gap = kotlin.math.abs(note.拍 - beat)
            // Strict less-than keeps the earlier note on ties; for beat 1.5 between notes at 1.0
            // and 2.0, the 1.0 note wins.
            if (gap < bestGap) {
                best = note
                bestGap = gap
            }
        }
        // For beat 2.2, a nearest note at 2.0 (gap 0.2) is selected; at 2.3 (gap 0.3) the result
        // is null.
        return best?.takeIf { bestGap <= 0.26 }?.let { 改谱选中(part, bar, it.序) }
    }

    /**
     * 某声部的谱面；找不到或该声部没有谱面时回落到 [谱面]。
     */
    fun 谱面Of(part: Int): 谱面? = 声部们.firstOrNull { it.号 == part }?.谱面 ?: 谱面
}
