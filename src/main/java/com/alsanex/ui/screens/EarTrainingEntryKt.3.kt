package com.alsanex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.ThemeTextHint

import org.json.JSONObject

@Composable
private fun ColumnScope.音基菜单(
    on认谱: () -> Unit,
    on节奏: () -> Unit,
    on音准: () -> Unit,
    on听音: () -> Unit = {},
) {
    val context = LocalContext.current
    // Read once while this composable stays in composition, so a clef change elsewhere is not
    // picked up here.
    val clef = remember { 音基进度.读谱号(context) }
    // Keyed on clef so the best score follows the clef that was read.
    val best = remember(clef) { 音基进度.读最好(context, clef.名) }
    var summary by remember { mutableStateOf("新") }

    // Loads the listening summary of the last seven days; keeps "新" when it cannot be read.
    LaunchedEffect(Unit) {
        // Any exception from 统计 is swallowed, and a null result leaves summary at "新".
        val stats: JSONObject = runCatching { 听音上报.统计(context) }.getOrNull() ?: return@LaunchedEffect
        val total = stats.optInt("题数")
        val correct = stats.optInt("对")
        // A zero question count also shows "新" instead of "0/0".
        summary = if (total > 0) "近7天 ${stats.optInt("轮次")} 轮 · 对 $correct/$total" else "新"
    }

    Column(
        modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(4.dp))
        // Not remembered, so the score is read again on every recomposition.
        Text(
            "积分 ${音基积分.读(context)}",
            color = PrimaryLight,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(6.dp))
        // A negative best shows the level instead of a score out of ten.
        val status = if (best < 0) "第 ${音基进度.级()} 级" else "最好 $best/10"
        板块卡(
            { Text("🎼") },
            "认谱",
            "区分谱号，认音级；高音 / 低音 / 中音三种谱都能练",
            status,
            on认谱,
        )
        板块卡(
            { Text("🎯") },
            "音准",
            "调音器 ＋ 长音对准（吹、拉、弹、唱、击都能用）",
            "现在练",
            on音准,
        )
        板块卡(
            { Text("👂") },
            "听音（练耳）",
            "L1/L2 听单音说唱名；L3/L4 听双音（自然音/含升降，可切答唱名或答音程）（不判分）",
            summary,
            on听音,
        )
        板块卡(
            { Text("🥁") },
            "节奏",
            "节拍器定速度 ＋ 跟拍点击看自己早/晚多少毫秒（不给分）",
            "现在练",
            on节奏,
        )
        Spacer(Modifier.height(14.dp))
        Text(
            "这三个都是自学练习：不写练习记录、不进报告、不影响「综合评价」的门槛。练关还是走上面那条主线（选曲子 → 选一步）。",
            color = ThemeTextHint,
            fontSize = 11.5.sp,
        )
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Shorthand for the pool with a second argument of 0.
 */
private fun 出题池(clef: 谱号项): List<认音目标> = 出题池(clef, 0)

// True when more of the seven scale degrees are flattened than sharpened.
private fun 将降(semitones: IntArray): Boolean {
    // semitones needs at least seven entries or indexing throws. A tie counts as not flat: two
    // flats and two sharps gives false, two flats and one sharp gives true.
    val flats = (0 until 7).count { semitones[it] < 0 }
    val sharps = (0 until 7).count { semitones[it] > 0 }
    return flats > sharps
}

// Practice tip for an instrument family; anything else gets the percussion tip.
private fun 族做法(hint: String): String = when (hint) {
    "吹" -> "先稳住气息再看音高：偏低加一点气，偏高松一点气"
    "唱" -> "用一口气拖住：偏低往上想一点，偏高往下放一点"
    "弹" -> "按弦/按键到位：偏低多半是没按实，偏高是压过头"
    "拉" -> "弓速稳住、按弦别晃：偏低按紧一点，偏高松一点"
    else -> "击下去要稳：手别抖，听余音有没有跑"
}
