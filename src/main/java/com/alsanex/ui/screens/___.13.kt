package com.alsanex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import kotlin.math.max

@Composable
private fun 答题区(
    题: 认谱题?,
    谱: 谱面?,
    反馈: Triple<Int, Int, Float>?,
    提示: String,
    提示好: Boolean,
    全部音: List<认谱音>,
    调号: Int,
    已点中: Set<String>,
    on目标键: (Set<String>) -> Unit,
    on选: (Boolean) -> Unit,
    on点谱: (String) -> Unit,
    on结束: () -> Unit,
) {
    // A null question ends the round, and returning here also hides the finish button below.
    if (题 == null) {
        Text("这一轮出完了。",
            color = ThemeTextSecondary, fontSize = 14.sp)
        return
    }

    val firstHit = remember(题, 谱) { 首次出现(谱, 题.音.midi) }
    // Multiple-choice questions always mark the first occurrence. Find-the-note questions mark a
    // spot only once the feedback is about this question's note.
    val highlight = when {
        !题.找音 -> firstHit
        反馈 != null && 反馈.first == 题.音.midi ->
            Pair(反馈.second, 反馈.third)
        else -> null
    }
    // If the note is not in the score, the page starts at bar 1.
    val baseBar = firstHit?.first ?: 1

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // 谱面对所有人都铺开，找音只是多出来的一个交互——照着指出哪个小节。
        val colsN = 自适应每行(maxWidth, 168)
        val totalBars = 谱?.小节数 ?: 1
        // Rounds down to the first bar of the page that holds baseBar, so the page does not shift
        // from question to question: colsN=4, baseBar=6 gives ((6-1)/4)*4+1 = 5.
        val startBar = ((baseBar - 1) / colsN) * colsN + 1
        // At most one page of bars, never fewer than 1 even when startBar is past the end:
        // totalBars=6, startBar=5, colsN=4 gives min(4, 2) = 2.
        val showBars = (colsN).coerceAtMost(max(1, totalBars - startBar + 1))
        // One staff row holds at most two bars, with 96dp per row plus 16dp: showBars=3, colsN=4
        // gives (3+1)/2 = 2 rows, so 208dp.
        val staffHeight = (96 * ((showBars + minOf(colsN, 2) - 1) / minOf(colsN, 2)) + 16).dp

        val staffModifier = Modifier.fillMaxWidth()

        // 这一题要找的那个音落在哪些格（小节 + 拍）。
        val cellKeys = remember(谱, baseBar, 题, startBar, showBars) {
            谱?.段(startBar, showBars)
                ?.flatMap { m -> m.音.filter { it.midi == 题.音.midi }.map { n -> 音键(m.号, n.拍) } }
                ?.toSet()
                ?: emptySet()
        }
        // 目标格变了就通报一次。
        LaunchedEffect(cellKeys) { on目标键(cellKeys) }
        // Null when nothing has been clicked. Otherwise a bracketed list of quoted keys, so keys a
        // and b give ["a","b"].
        val fbKeysStr = remember(已点中) {
            if (已点中.isEmpty()) null else 已点中.joinToString(",", "[", "]") { "\"$it\"" }
        }

        五线谱(
            score = 谱,
            startBar = startBar,
            showBars = showBars,
            staffHeight = staffHeight,
            staffModifier = staffModifier,
            seekMidi = highlight?.first ?: if (题.找音) baseBar else null,
            seekScore = highlight?.second ?: 0f,
            isPopup = !题.找音,
            pickable = 题.找音,
            onPick = on点谱,
            barsPerRow = if (colsN > 1) 96 else null,
            clef = 谱?.clef ?: "G2",
            gridCols = colsN,
            fbKeysStr = fbKeysStr,
        )
    }
    Spacer(Modifier.height(12.dp))

    if (提示.length > 0) {
        Text(提示, color = if (提示好) Success else Accent,
            fontSize = 13.5.sp, fontWeight = FontWeight.m)
        Spacer(Modifier.height(10.dp))
    }

    // 不是找音题才给答案按钮，一行两个；找音题直接在谱上点。
    if (!题.找音) {
        val opts = remember(题, 全部音, 调号) { 造选项(全部音, 题.音, 调号) }
        Column {
            for (row in opts.chunked(2)) {
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    for (o in row) {
                        // A choice counts as correct by midi value, not by its label.
                        val isCorrect = o.midi == 题.音.midi
                        Box(
                            Modifier.weight(1f).padding(end = 8.dp).clip(RoundedCornerShape(16.dp))
                                .clickable { on选(isCorrect) }
                                .padding(vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(o.标签, color = ThemeTextPrimary,
                                fontSize = 16.sp)
                        }
                    }
                    // The filler keeps a lone last option at half width.
                    if (row.size == 1) Box(Modifier.weight(1f))
                }
            }
        }
    } else {
        Text("↑ 直接在上面那张谱上点",
            color = ThemeTextSecondary, fontSize = 12.5.sp)
    }
    Spacer(Modifier.height(16.dp))
    Box(
        Modifier.clip(RoundedCornerShape(16.dp)).clickable { on结束() }
            .padding(horizontal = 18.dp, vertical = 10.dp),
    ) {
        Text("先不认了，看结果", color = ThemeTextSecondary, fontSize = 13.sp)
    }
}
