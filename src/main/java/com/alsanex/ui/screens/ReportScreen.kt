/*
 * Builds the practice report screen. ReportScreen takes its data from the 本次结果 singleton when that
 * holds real results; otherwise it uses its parameters, whose defaults are fixed sample dimensions
 * and problem bars. The private helpers turn that data into text and colours: 分数文本 and 等级 format
 * scores, 等级色 and 类色 pick colours, and 是节奏类 and 依据句 label and explain each problem item. The
 * callbacks passed in carry back, retry, per-bar practice and next-step taps out of the screen.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.Warning
import java.util.regex.Pattern

// 依据句：说明这一处为什么这样判；偏早/偏晚时把相差的毫秒按速度换算成拍数
private fun 依据句(item: ProblemItem, bpm: Int): String {
    // A non-positive bpm falls back to 90 for every conversion below. ReportScreen passes 0 when
    // it has no real result.
    val b = if (bpm > 0) bpm else 90
    if (item.kind.startsWith("偏晚") || item.kind.startsWith("偏早")) {
        // Only the first signed integer in got is read as the offset in milliseconds. If there is
        // no number, or it does not parse, the offset is 0.
        val offMs = Pattern.compile("[-+]?\\d+").matcher(item.got)
            .let { m -> if (m.find()) m.group().toDoubleOrNull() ?: 0.0 else 0.0 }
        // Example: at 90 bpm, a 200 ms offset gives 200 × 90 / 60000 = 0.30 beats, against the 120
        // ms threshold of 0.18 beats quoted in the text.
        val beats = Math.abs(offMs) * b / 60000.0
        return "判据：与拍点相差 ≥120 毫秒才算明显（按 $b 拍/分，约 ${"%.2f".format(120.0 * b / 60000.0)} 拍）；这一处差 ${"%.0f".format(Math.abs(offMs))} 毫秒 ≈ ${"%.2f".format(beats)} 拍，" +
                "所以判「${item.kind}」。"
    }
    if (item.kind.contains("漏音")) return "判据：这一拍没有听到起音（可能是没弹，也可能太轻）。如果确实弹了，可以用上面的「我弹了」改判，不用重录。"
    if (item.kind.contains("音准")) {
        val c = item.cents
        // A null cents value gets the generic sentence. A negative value reads as low and zero or
        // positive as high, so -25 gives "-25 音分（偏低）".
        val msg = if (c != null) {
            val dir = if (c < 0) "偏低" else "偏高"
            "判据：与基准音高相差超过 20 音分才算偏差；这一处 ${"%.0f".format(c)} 音分（$dir），所以判「音准偏差」。"
        } else "判据：与基准音高相差超过 20 音分才算偏差；这一处超出了容差。"
        return msg
    }
    // This check runs after the pitch-deviation case, so a kind containing both 音准 and 音高 is
    // explained as a pitch deviation. A blank expect or got shows as a dash.
    if (item.kind.contains("错音") || item.kind.contains("音高")) return "判据：谱面写的是「${item.expect.ifBlank { "—" }}」，实际听到「${item.got.ifBlank { "—" }}」，两者对不上 ⇒ 判「${item.kind}」。"
    // Fallback for any other kind; a blank kind is replaced by a generic phrase.
    return "判据：${item.kind.ifBlank { "这一处没对上" }}（谱面「${item.expect.ifBlank { "—" }}」，实际「${item.got.ifBlank { "—" }}」）。"
}

// 节奏类问题：偏早/偏晚/漏音/节奏/时值，且不含音准/音高/错音
private fun 是节奏类(s: String): Boolean {
    // The exclusion runs first, so a kind containing both 偏晚 and 音准 counts as a pitch issue, not a
    // rhythm issue.
    if (s.contains("音准") || s.contains("音高") || s.contains("错音")) return false
    return s.contains("偏早") || s.contains("偏晚") || s.contains("漏音") ||
            s.contains("节奏") || s.contains("时值")
}

// 错音用 Error 色；音准、漏音用 Warning 色；其余用主文字色
private fun 类色(s: String): Color = when {
    // The first match wins, so a kind containing both 错音 and 音准 gets Error.
    s.contains("错音") -> Error
    s.contains("音准") || s.contains("漏音") -> Warning
    else -> ThemeTextPrimary
}

/**
 * Sample dimensions used when ReportScreen has no real result and no dimensions argument. The last
 * entry has maxScore 0, so 分数文本 does not rescale it.
 */
fun defaultDimensions(): List<ScoreDimension> = listOf(
    ScoreDimension("🎼", "认谱", 99, 100, "音名全部认对，非常好。"),
    ScoreDimension("🎯", "音准", 90, 100, "mi 有时偏低，注意第三指的位置。"),
    ScoreDimension("🥁", "节奏", 72, 100, "第 9~12 小节连奏时抢了约半拍 —— 建议降到 80 的速度，单独练这四小节。"),
    ScoreDimension("⏱", "速度稳定", 40, 100, "谱面标 90，实测 78 ⇒ 速度未达谱面要求。"),
    ScoreDimension("💫", "表现力", 0, 0, "")
)

/**
 * Sample problem bars used as the default for ReportScreen's problemBars, each built from a bar
 * index and issue text.
 */
fun defaultProblemBars(): List<ProblemBar> = listOf(
    ProblemBar(5, "第 2 拍晚了 0.3 拍"),
    ProblemBar(9, "整段偏快（连奏处）"),
    ProblemBar(18, "D5 应弹 D#5（指法）")
)

/**
 * Strips every ** marker from advice text before display; text without markers is returned as is.
 */
fun 净(s: String): String {
    return if (s.contains("**")) s.replace("**", "") else s
}

/**
 * 不计分 is checked before 不评. A maxScore other than 0 or 100 is rescaled to 0–100 with integer
 * division: 36 of 40 gives 90, and 7 of 30 gives 23. A zero maxScore skips the division and shows
 * the raw score.
 */
private fun 分数文本(d: ScoreDimension): String = when {
    d.不计分 -> "不计分"
    d.不评 -> "不评"
    d.maxScore > 0 && d.maxScore != 100 -> {
        val scaled = d.score * 100 / d.maxScore
        scaled.toString()
    }
    else -> d.score.toString()
}

/**
 * Grade bands by overall score; for example, 88 gives A and 59 gives D.
 */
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

/**
 * Colour bands are coarser than grades: S and A+ both get Success, and 88 gets Primary.
 */
private fun 等级色(overall: Int): Color {
    val s = overall
    return when {
        s >= 90 -> Success
        s >= 80 -> Primary
        s >= 70 -> Warning
        else -> Error
    }
}

/**
 * 练习报告：本次结果有真数据时显示它，否则显示传入的维度与问题小节。
 * 点一个问题小节从它起练 4 小节（onBar, onSegment），分步练习时可进下一步（onStep）。
 * onHome 没有路由传入，只占着它的位置。
 */
@Composable
fun ReportScreen(
    title: String,
    dimensions: List<ScoreDimension> = defaultDimensions(),
    overallScore: Int = 0,
    problemBars: List<ProblemBar> = defaultProblemBars(),
    advice: String? = null,
    grade: String? = null,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onHome: () -> Unit = {},
    onBar: (Int) -> Unit = {},
    onSegment: (Int, Int) -> Unit = { _, _ -> },
    onStep: (Int) -> Unit = {},
) {
    // When 本次结果 holds real data, every value below comes from it and the matching parameters are
    // ignored.
    val 真 = 本次结果.get有真数据()
    val dims = if (真) 本次结果.get维度() else dimensions
    val bars = if (真) 本次结果.get小节问题() else problemBars
    val overall = if (真) 本次结果.get分数() else overallScore
    val 建议 = if (真) 本次结果.get建议() else advice.orEmpty()
    // A non-empty stored grade wins. Otherwise the grade argument is used, and only if that is
    // null is the grade computed from overall.
    val 级 = if (真 && 本次结果.get等级().isNotEmpty()) 本次结果.get等级() else grade ?: 等级(overall)
    // Without real data, bpm and step are both 0. 依据句 then assumes 90 bpm, and the next-step
    // button stays hidden.
    val bpm = if (真) 本次结果.get实测BPM() else 0
    val 关 = if (真) 本次结果.get练习关() else 0

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(8.dp, 12.dp, 16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "返回", tint = ThemeTextPrimary) }
            Text(title, color = ThemeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.Bottom) {
            Text("$overall", color = 等级色(overall), fontSize = 44.sp, fontWeight = FontWeight.Bold)
            Text("  $级", color = 等级色(overall), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        if (建议.isNotEmpty()) Text(净(建议), color = ThemeTextSecondary, fontSize = 13.sp, modifier = Modifier.padding(20.dp, 6.dp))
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            dims.forEach { d ->
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(ThemeCard).padding(14.dp)) {
                    Row {
                        Text("${d.icon} ${d.name}", color = ThemeTextPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                        Text(分数文本(d), color = ThemeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    if (d.advice.isNotEmpty()) Text(净(d.advice), color = ThemeTextSecondary, fontSize = 12.5.sp)
                    // Each detail line is shown as a bullet with its ** markers stripped.
                    d.明细.forEach { Text("· " + 净(it), color = ThemeTextSecondary, fontSize = 12.sp) }
                }
            }
            if (bars.isNotEmpty()) Text("问题小节（点一下从这里练 4 小节）", color = ThemeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Tapping a bar card first calls onBar with its index, then onSegment for a 4-bar span
            // starting at that bar.
            bars.forEach { b ->
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(ThemeCard)
                    .clickable { onBar(b.barIndex); onSegment(b.barIndex, 4) }.padding(14.dp)) {
                    Text("第 ${b.barIndex} 小节" + if (b.种类.isNotEmpty()) " · ${b.种类}" else "", color = 类色(b.种类), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(b.issue, color = ThemeTextPrimary, fontSize = 13.sp)
                    // Each item gets a drum icon if it is rhythm-type and a target icon otherwise.
                    // Its explanation uses the measured bpm and is coloured by kind.
                    b.事项.forEach { item ->
                        Text((if (是节奏类(item.kind)) "🥁 " else "🎯 ") + 依据句(item, bpm), color = 类色(item.kind), fontSize = 12.sp)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("重练", color = Color.White, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(14.dp))
                    .background(Primary).clickable { onRetry() }.padding(18.dp, 9.dp))
                // Shown only for steps 1 to 4, and it requests the following step, so onStep
                // receives a value from 2 to 5.
                if (关 in 1..4) Text("下一步", color = Color.White, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(14.dp))
                    .background(Success).clickable { onStep(关 + 1) }.padding(18.dp, 9.dp))
            }
        }
    }
}
