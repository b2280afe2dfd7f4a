package com.alsanex.ui.screens

import androidx.compose.ui.graphics.Color
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.Warning
import java.util.regex.Pattern

// 依据句：说明这一处为什么这样判；偏早/偏晚时把相差的毫秒按速度换算成拍数
private fun 依据句(item: ProblemItem, bpm: Int): String {
    // A bpm of zero or less falls back to 90.
    val b = if (bpm > 0) bpm else 90
    if (item.kind.startsWith("偏晚") || item.kind.startsWith("偏早")) {
        // Takes the first signed integer in got. If there is none, the offset is 0.
        val offMs = Pattern.compile("[-+]?\\d+").matcher(item.got)
            .let { m -> if (m.find()) m.group().toDoubleOrNull() ?: 0.0 else 0.0 }
        // Beats are milliseconds × bpm / 60000. At 90 bpm, 120 ms ≈ 0.18 beat and 200 ms ≈ 0.30
        // beat.
        val beats = Math.abs(offMs) * b / 60000.0
        return "判据：与拍点相差 ≥120 毫秒才算明显（按 $b 拍/分，约 0.18 拍）；这一处差 ${"%.0f".format(Math.abs(offMs))} 毫秒 ≈ ${"%.2f".format(beats)} 拍，" +
                "所以判「${item.kind}」。"
    }
    if (item.kind.contains("漏音")) return "判据：这一拍没有听到起音（可能是没弹，也可能太轻）。如果确实弹了，可以用上面的「我弹了」改判，不用重录。"
    if (item.kind.contains("音准")) {
        val c = item.cents
        val msg = if (c != null) {
            val dir = if (c < 0) "偏低" else "偏高"
            "判据：与基准音高相差超过 20 音分才算偏差；这一处 ${"%.0f".format(c)} 音分（$dir），所以判「音准偏差」。"
        } else "判据：与基准音高相差超过 20 音分才算偏差；这一处超出了容差。"
        return msg
    }
    if (item.kind.contains("错音") || item.kind.contains("音高")) return "判据：谱面写的是「${item.expect.ifBlank { "—" }}」，实际听到「${item.got.ifBlank { "—" }}」，两者对不上 ⇒ 判「${item.kind}」。"
    return "判据：${item.kind.ifBlank { "这一处没对上" }}（谱面「${item.expect.ifBlank { "—" }}」，实际「${item.got.ifBlank { "—" }}」）。"
}

// 节奏类问题：偏早/偏晚/漏音/节奏/时值，且不含音准/音高/错音
private fun 是节奏类(s: String): Boolean {
    // Pitch words are checked first, so a kind naming both pitch and timing is not rhythm.
    if (s.contains("音准") || s.contains("音高") || s.contains("错音")) return false
    return s.contains("偏早") || s.contains("偏晚") || s.contains("漏音") ||
            s.contains("节奏") || s.contains("时值")
}

// 错音用 Error 色；音准、漏音用 Warning 色；其余用主文字色
private fun 类色(s: String): Color = when {
    // 错音 comes before 音准, so a kind containing both gets Error.
    s.contains("错音") -> Error
    s.contains("音准") || s.contains("漏音") -> Warning
    else -> ThemeTextPrimary
}

fun defaultDimensions(): List<ScoreDimension> = listOf(
    ScoreDimension("🎼", "认谱", 99, 100, "音名全部认对，非常好。"),
    ScoreDimension("🎯", "音准", 90, 100, "mi 有时偏低，注意第三指的位置。"),
    ScoreDimension("🥁", "节奏", 72, 100, "第 9~12 小节连奏时抢了约半拍 —— 建议降到 80 的速度，单独练这四小节。"),
    ScoreDimension("⏱", "速度稳定", 40, 100, "谱面标 90，实测 78 ⇒ 速度未达谱面要求。"),
    ScoreDimension("💫", "表现力", 0, 0, "")
)

fun defaultProblemBars(): List<ProblemBar> = listOf(
    ProblemBar(5, "第 2 拍晚了 0.3 拍"),
    ProblemBar(9, "整段偏快（连奏处）"),
    ProblemBar(18, "D5 应弹 D#5（指法）")
)

fun 净(s: String): String {
    return if (s.contains("**")) s.replace("**", "") else s
}

private fun 分数文本(d: ScoreDimension): String = when {
    // 不计分 takes precedence over 不评.
    d.不计分 -> "不计分"
    d.不评 -> "不评"
    d.maxScore > 0 && d.maxScore != 100 -> {
        // Integer division truncates, so 45/50 gives 90 and 7/9 gives 77. A maxScore of 0 skips
        // scaling and shows the raw score.
        val scaled = d.score * 100 / d.maxScore
        scaled.toString()
    }
    else -> d.score.toString()
}

private fun 等级(overall: Int): String {
    val s = overall
    return when {
        s >= 95 -> "S"
        s >= 90 -> "A+"
        s >= 85 -> "A"
        s >= 80 -> "B+"
        s >= 70 -> "B"
        s >= 60 -> "C"
        else -> "D"
    }
}

private fun 等级色(overall: Int): Color {
    val s = overall
    return when {
        s >= 90 -> Success
        s >= 80 -> Primary
        s >= 70 -> Warning
        else -> Error
    }
}
