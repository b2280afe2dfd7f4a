package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.math.abs

// Finds the pitch of the note that sits at the given beat of the given measure.
fun 点到哪个音(谱: 谱面?, 号: Int, 拍: Double): Int? {
    val 小节 = 谱?.小节?.firstOrNull { it.号 == 号 } ?: return null
    // Matches within 0.02 beat, so a beat stored as a Double still finds its note. The first note
    // listed at that beat wins, so notes sharing a beat give only one pitch.
    return 小节.音.firstOrNull { abs(it.拍 - 拍) < 0.02 }?.midi
}

// Fills the question list again (two questions per note) and resets the round's state.
private fun 出题(
    题库: SnapshotStateList<认谱题>,
    全部音: List<认谱音>,
    高亮: MutableState<Triple<Int, Int, Float>?>,
    提示: MutableState<String>,
    已选: MutableState<Set<String>>,
    已点: MutableState<Set<String>>,
    完成: MutableState<Boolean>,
    阶段: MutableIntState,
    指定音: List<认谱音>? = null,
) {
    题库.clear()
    for (音 in 指定音 ?: 全部音) {
        题库.add(认谱题(音, true))
        题库.add(认谱题(音, false))
    }
    高亮.value = null
    提示.value = ""
    已选.value = emptySet()
    已点.value = emptySet()
    完成.value = false
    阶段.intValue = 1
}

// Checks one answer: a right one scores once per question, a wrong one highlights the note
// on the score and puts the question back until it has been missed three times.
private fun 判答(
    已答对: SnapshotStateMap<String, Boolean>,
    已得分: MutableSet<String>,
    context: Context,
    题库: SnapshotStateList<认谱题>,
    错次: SnapshotStateMap<Int, Int>,
    谱: 谱面,
    上次对: MutableState<Boolean>,
    积分: MutableState<Int>,
    提示: MutableState<String>,
    高亮: MutableState<Triple<Int, Int, Float>?>,
    已选: MutableState<Set<String>>,
    完成: MutableState<Boolean>,
    阶段: MutableIntState,
    对: Boolean,
    题: 认谱题,
    附言: String = "",
) {
    if (对) {
        已答对[键(题.音.midi, 题.找音)] = true
        上次对.value = true
        // add() is false once this key has scored, and 出题 never clears 已得分, so a question answered
        // right again in a new round earns no second point.
        val 消息 = if (已得分.add(键(题.音.midi, 题.找音))) {
            积分.value = 音基积分.加(context, 1)
            "✅ 对了\u3000+1 分"
        } else {
            "✅ 对了（这题的分已经加过）"
        }
        提示.value = 消息
        高亮.value = null
        已选.value = emptySet()
        题库.remove(题)
    } else {
        // Misses count per pitch, so misses on both questions of the same note add up toward
        // three.
        val 次数 = (错次[题.音.midi] ?: 0) + 1
        错次[题.音.midi] = 次数
        上次对.value = false
        val 位置 = 首次出现(谱, 题.音.midi)
        if (位置 != null) {
            高亮.value = Triple(题.音.midi, 位置.first, 位置.second)
        } else {
            高亮.value = null
        }
        已选.value = emptySet()
        题库.remove(题)
        val 后半 = if (次数 >= 3) {
            "」。先记住它，等会儿再回来认 "
        } else {
            // Removing and adding again moves the question to the back of the list. On the third
            // miss it stays out, so a round can end with that note not learned.
            题库.add(题)
            "」—— 看谱上高亮的地方，再来一次 "
        }
        提示.value = "❌ 这个音是「" + 题.音.标签 + 后半 + 附言
    }
    if (题库.isEmpty()) {
        完成.value = true
        阶段.intValue = 2
    }
}

// A note counts as learned once both of its questions were answered right.
private fun 认对了(已答对: SnapshotStateMap<String, Boolean>, 音: 认谱音): Boolean =
    已答对[键(音.midi, true)] == true && 已答对[键(音.midi, false)] == true

private fun 键(midi: Int, 找音: Boolean): String = "${midi}_$找音"

/**
 * The beat is kept to hundredths: midi 60 at beat 1.5 gives "60#150". Beats closer than 0.005 get
 * the same key.
 */
fun 音键(midi: Int, 拍: Float): String = "$midi#${Math.round(拍 * 100.0f)}"
