package com.alsanex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.Warning
import kotlin.math.abs

private const val 每轮题数 = 10
private const val 页菜单 = 0
private const val 页认音级 = 1
private const val 页节奏 = 2
private const val 页音准 = 3
private const val 页听音 = 4

internal val 三种谱号 = listOf(
    谱号项("高音", "G2", 60),
    谱号项("低音", "F4", 48),
    谱号项("中音", "C3", 60),
)

/** 首调唱名，固定顺序 */
internal val 唱名 = listOf("do", "re", "mi", "fa", "sol", "la", "si")
/** 自然音阶对应的半音数 */
private val 音阶半音 = listOf(0, 2, 4, 5, 7, 9, 11)
/** 扩展唱名：7 个自然唱名、5 个升号唱名、5 个降号唱名，共 17 个 */
private val 认谱17唱名 = listOf(
    "do", "re", "mi", "fa", "sol", "la", "si",
    "♯do", "♯re", "♯fa", "♯sol", "♯la",
    "♭re", "♭mi", "♭sol", "♭la", "♭si",
)
/**
 * This list runs parallel to 认谱17唱名 by index. Sharp and flat forms share a semitone, e.g. ♯do and
 * ♭re are both 1.
 */
private val 认谱17半音 = listOf(
    0, 2, 4, 5, 7, 9, 11,
    1, 3, 6, 8, 10,
    1, 3, 6, 8, 10,
)
/** 常用调 → 调号符数（正=升，负=降） */
private val 调号表 = listOf(
    "C" to 0, "G" to 1, "D" to 2, "A" to 3, "E" to 4,
    "F" to -1, "Bb" to -2, "Eb" to -3,
)

/**
 * These are indices into 唱名 in key-signature order: fa do sol re la mi si for sharps, and the
 * reverse for flats.
 */
private val 升序 = listOf(3, 0, 4, 1, 5, 2, 6)
private val 降序 = listOf(6, 2, 5, 1, 4, 0, 3)
private val 发声方式 = listOf("吹", "拉", "弹", "唱", "击")

@Composable
private fun 偏差条(音分: Double?) {
    val 半宽 = 50.0
    Canvas(Modifier.fillMaxWidth().height(26.dp)) {
        val 宽 = size.width
        val 高 = size.height
        val 中 = 宽 / 2f
        val 刻度 = 10.0 / 半宽

        drawLine(
            ThemeTextHint, Offset(0f, 高 * 0.62f), Offset(宽, 高 * 0.62f), strokeWidth = 1.5f,
        )
        // The green band spans ±10 cents, the same limit that turns the marker green below. With 中
        // = 200, 偏移 = 10 / 50 × 200 = 40, so the band is 80 px wide.
        val 偏移 = (刻度 * 中).toFloat()
        drawRect(
            Success.copy(alpha = 0.28f),
            Offset(中 - 偏移, 高 * 0.62f - 5f), Size(偏移 * 2f, 10f),
        )
        drawLine(
            Primary, Offset(中, 高 * 0.3f), Offset(中, 高 * 0.94f), strokeWidth = 2f,
        )
        // With no reading, only the scale line, the band and the centre line are drawn.
        val v = 音分 ?: return@Canvas
        // Cents map linearly onto half the width and are clamped at ±50: with 中 = 200, v = 25
        // lands at 300, and v = 80 is pinned to the right edge at 400.
        val 位置 = 中 + ((v / 半宽).coerceIn(-1.0, 1.0) * 中).toFloat()
        val 颜色 = if (abs(v) <= 10) Success else Warning
        drawLine(颜色, Offset(位置, 高 * 0.18f), Offset(位置, 高 * 0.92f), strokeWidth = 3f)
        drawCircle(颜色, radius = 4.5f, center = Offset(位置, 高 * 0.18f))
    }
}

private fun 出题池(谱号: 谱号项, 调号: Int): List<认音目标> {
    val (low, high) = 音区(谱号)
    val 变 = 调内变(调号)
    val 内 = 调内pc(调号)
    val 自然 = 音阶半音
    val 表 = mutableListOf<认音目标>()
    for (m in low..high) {
        // mod keeps the result in 0..11 even for negative m.
        val pc = m.mod(12)
        if (pc in 内) {
            // 调内音：找加上调号变化后落在该半音上的音级
            val ni = 自然.indices.firstOrNull { (自然[it] + 变[it]).mod(12) == pc } ?: -1
            // Pitch classes in 内 that no altered degree reaches are left out of the pool.
            if (ni >= 0) 表.add(认音目标(m, ni, 变[ni]))
        } else {
            // 调外音：先找被调号改变过、此处须还原的自然音级
            val named = 自然.indices.firstOrNull { 变[it] != 0 && 自然[it] == pc }
            // A degree the key signature alters is spelled here with a natural (alteration 0).
            if (named != null) {
                表.add(认音目标(m, named, 0))
            } else {
                // 否则按调号方向依次试升号、降号
                val 偏好升 = if (调号 >= 0) 1 else -1
                // Flats are tried first when 将降 holds. Otherwise sharps come first for 调号 ≥ 0,
                // including C, and flats come first for negative keys.
                val 候选 = if (将降(变)) listOf(-1, 1) else listOf(偏好升, -偏好升)
                再试@ for (d in 候选) {
                    val 级 = 自然.indices.firstOrNull { (自然[it] + d).mod(12) == pc }
                    if (级 != null) { 表.add(认音目标(m, 级, d)); break@再试 }
                }
            }
        }
    }
    return 表
}

private fun 出题池旧(谱号: 谱号项): List<认音目标> {
    val (low, high) = 音区(谱号)
    val 表 = mutableListOf<认音目标>()
    for (m in low..high) {
        when (m.mod(12)) {
            0 -> 表.add(认音目标(m, 0, 0)) // C→自然do
            // Black keys get two entries, one sharp and one flat spelling, so both can be asked.
            1 -> { 表 += 认音目标(m, 0, 1); 表 += 认音目标(m, 1, -1) } // ♯do / ♭re
            2 -> 表.add(认音目标(m, 1, 0)) // re
            3 -> { 表 += 认音目标(m, 1, 1); 表 += 认音目标(m, 2, -1) } // ♯re / ♭mi
            4 -> 表.add(认音目标(m, 2, 0)) // mi
            5 -> 表.add(认音目标(m, 3, 0)) // fa
            6 -> { 表 += 认音目标(m, 3, 1); 表 += 认音目标(m, 4, -1) } // ♯fa / ♭sol
            7 -> 表.add(认音目标(m, 4, 0)) // sol
            8 -> { 表 += 认音目标(m, 4, 1); 表 += 认音目标(m, 5, -1) } // ♯sol / ♭la
            9 -> 表.add(认音目标(m, 5, 0)) // la
            10 -> { 表 += 认音目标(m, 5, 1); 表 += 认音目标(m, 6, -1) } // ♯la / ♭si
            11 -> 表.add(认音目标(m, 6, 0)) // si
        }
    }
    return 表
}

@Composable
private fun RowScope.唱名按钮(字: String, 可用: Boolean, 标记: Int, on点: () -> Unit) {
    val 底 = when (标记) {
        1 -> Success.copy(alpha = 0.22f)
        2 -> Error.copy(alpha = 0.2f)
        else -> ThemeCard
    }
    val 字色 = when (标记) {
        1 -> Success
        2 -> Error
        else -> ThemeTextPrimary
    }
    val 近 = Modifier
        .weight(1f)
        .clip(RoundedCornerShape(16.dp))
        .background(底)
        .let { if (可用) it.clickable(onClick = on点) else it }
        .padding(vertical = 14.dp)
    Box(近, contentAlignment = Alignment.Center) {
        Text(字, color = 字色, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
