package com.alsanex.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import com.alsanex.v2.engine.BarConservation

import org.json.JSONArray
import org.json.JSONObject

/** 认谱前的音表：列出本曲用到的音，配一张按音高排好的谱面和开始按钮 */
@Composable
private fun 认音清单(
    notes: List<认谱音>,
    songName: String,
    score: 谱面?,
    simplified: Boolean,
    onStart: () -> Unit,
) {
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = "《$songName》一共用到 ${notes.size} 个音",
        color = themeTextPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = "按音高从低到高排开：同一个音不管出现多少次只算一个，高低八度算两个。",
        color = themeTextSecondary,
        fontSize = 12.sp
    )
    Spacer(modifier = Modifier.height(12.dp))
    val sc = score
    // With no score, a placeholder is shown. With no notes, only the start button remains.
    if (sc != null && notes.isNotEmpty()) {
        // The JSON is rebuilt only when notes changes. Bars are numbered from 1, so each note sits
        // alone in its own bar.
        val barNotesJson = remember(notes) {
            JSONArray().also { arr ->
                notes.forEachIndexed { index, n ->
                    arr.put(JSONObject().apply {
                        put("midi", n.midi)
                        put("noteName", n.音名)
                        put("duration", "q")
                        put("bar", index + 1)
                        put("bf", 1.0)
                        put("label", n.唱名)
                    })
                }
            }.toString()
        }
        val pseudoScore = remember(sc, notes) {
            // 前五项和第九项照旧，每个音单占一个小节，其余几组列表清空
            sc.copy(
                sc.component1(), sc.component2(), sc.component3(), sc.component4(), sc.component5(),
                notes.mapIndexed { i, n ->
                    谱小节(i + 1, listOf(谱音(n.音名, n.midi, 1.0f, 1.0f)))
                },
                emptyList(), emptyList(), sc.component9(), emptyList(), emptyList(), emptyList(),
            )
        }
        // 每行 4 个音，音有多少就铺多少行
        val cols = 4
        // Rows are rounded up. For example, 5 notes at 4 per row give 2 rows.
        val showBars = (notes.size + cols - 1) / cols
        if (simplified) {
            // For 2 rows this is 2 × 104 + 28 = 236.
            val staffW = showBars * 104 + 28
            简谱谱面(
                score = pseudoScore,
                currentBar = 1,
                totalBars = notes.size,
                modifier = Modifier.fillMaxWidth(),
                cols = cols,
                minHeight = staffW,
            )
            Spacer(modifier = Modifier.height(8.dp))
            val lineText = "简谱对照：" + notes.joinToString("　") { n ->
                val nm = 简谱数字(n.midi, sc.调号)
                "$nm ${n.唱名}（${n.音名}）"
            }
            Text(text = lineText, color = themeTextSecondary, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "数字＝简谱，下面写的是唱名；按音高从低到高排，同一个音只算一个。",
                color = themeTextHint,
                fontSize = 11.5.sp
            )
            Spacer(modifier = Modifier.height(6.dp))
        } else {
            五线谱(
                score = pseudoScore,
                currentBar = 1,
                totalBars = 1,
                height = showBars * 104 + 40,
                modifier = Modifier.fillMaxWidth(),
                opaqueBarNotesJson = barNotesJson,
                rowHeight = 104,
                clef = sc.clef,
                cols = 4,
                drawAllSheetMusic = true
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "谱号、调号、符头位置就是它在真实谱面上的样子（按音高从低到高排；唱名写在每个音下面）",
                color = themeTextHint,
                fontSize = 11.5.sp
            )
        }
    } else if (notes.isNotEmpty()) {
        Text(
            text = "（谱面还没加载出来）",
            color = themeTextHint,
            fontSize = 12.sp
        )
    }
    Spacer(modifier = Modifier.height(14.dp))
    主按钮("开始认谱（每个音两道题）", onStart)
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = "题型一「找音」：给唱名，在五线谱上点出它的位置。" +
            "\n题型二「读谱」：谱上高亮一个音，选出它唱什么。" +
            "\n每个音都要过这两道；错了会回到那个音再练一次 —— 全对才算过。",
        color = themeTextHint,
        fontSize = 11.5.sp
    )
}

/** 四选一的选项：干扰项先从本曲别的音里挑，不够再用上下相邻的音补 */
private fun 造选项(notes: List<认谱音>, target: 认谱音, keySignature: Int): List<认谱音> {
    val pool = ArrayList<认谱音>()
    val candidates = notes.filter { it.midi != target.midi }
    if (candidates.isNotEmpty()) {
        // Seeding with the target's midi gives the same distractors for the same note on every
        // call, so a retried question shows the same choices.
        val others = candidates.shuffled(kotlin.random.Random(target.midi * 31 + 7))
        pool.addAll(others.take(3))
    }
    var step = 1
    // Neighbours fill any remaining slots, trying +step before -step, out to seven semitones. Song
    // notes are skipped because they are already in the pool, and unspellable pitches are dropped,
    // so fewer than four options can come back.
    while (pool.size < 3 && step <= 7) {
        for (m in listOf(target.midi + step, target.midi - step)) {
            if (pool.size >= 3) break
            if (m == target.midi || notes.any { it.midi == m }) continue
            if (pool.any { it.midi == m }) continue
            val spell = BarConservation.spell(m, keySignature)
            if (spell.valid) pool.add(认谱音(m, spell.name, spell.solfege, spell.octave))
        }
        step++
    }
    // 正确答案混进去，再按固定种子打乱
    val all = pool + target
    // A second seed means the order does not follow the pool order, but the answer's slot stays
    // fixed for a given target.
    return all.shuffled(kotlin.random.Random(target.midi * 17 + 3))
}

/** 音在曲中第一次出现的位置（小节号, 该小节的节拍）——没有返回 null */
fun 首次出现(score: 谱面?, midi: Int): Pair<Int, Float>? {
    if (score == null) return null
    for (bar in score.小节) {
        // Bars are searched in stored order, so the first bar holding the pitch wins.
        val n = bar.音.firstOrNull { it.midi == midi } ?: continue
        return bar.号 to n.拍
    }
    return null
}

/** 八度共情名——把 oct 翻成人话 */
fun 八度名(octave: Int): String = when {
    // Every octave at or below 2 shares one name, as does every octave at or above 6.
    octave <= 2 -> "倍低音"
    octave == 3 -> "低音"
    octave == 4 -> "中音"
    octave == 5 -> "高音"
    else -> "倍高音"
}

/** 每个音一个空小节的谱面，其余几组列表清空 */
private fun 建音阶谱(score: 谱面, notes: List<认谱音>): 谱面 =
    score.copy(
        score.component1(), score.component2(), score.component3(), score.component4(), score.component5(),
        notes.mapIndexed { i, _ -> 谱小节(i + 1, emptyList()) },
        emptyList(), emptyList(), score.component9(), emptyList(), emptyList(), emptyList(),
    )

/** 全曲采一遍唱名，按音高去重 */
fun 本曲音表(score: 谱面?, keySignature: Int): List<认谱音> {
    score ?: return emptyList()
    val map = linkedMapOf<Int, 认谱音>()
    for (bar in score.小节) {
        for (n in bar.音) {
            // Negative midi values are skipped. Only the first spelling of each pitch is kept.
            if (n.midi < 0 || map.containsKey(n.midi)) continue
            val spell = BarConservation.spell(n.midi, keySignature)
            if (spell.valid) map[n.midi] = 认谱音(n.midi, spell.name, spell.solfege, spell.octave)
        }
    }
    // The list follows first appearance in the score because the linked map keeps insertion order.
    return map.values.toList()
}
