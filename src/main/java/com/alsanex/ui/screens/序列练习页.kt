/*
 * Shows a sight-reading practice screen: it loads a JSON exercise index from the app assets,
 * groups the entries by segment and by one of four book levels, and draws the chosen exercise on a
 * staff. The screen composable keeps every selection and toggle in remembered Compose state, and
 * on each recomposition it derives the segment list, the level's questions and the current note
 * list from that state through 取级 and 级键. Each exercise's notes are turned into staff JSON
 * (duration code, bar, beat, triplet group) and passed to 五线谱. Helper buttons hide the solfège
 * line, play four count-in beeps, or start 听调音 with callbacks that show the heard note name.
 * Picking a segment or a level resets the question index and the answer counters.
 */
package com.alsanex.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Error as error
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.PrimaryLight as primaryLight
import com.alsanex.ui.theme.Success as success
import com.alsanex.ui.theme.ThemeCard as themeCard
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** 唱名按钮：标记 1 用成功色、2 用错误色，其余是普通卡片色。 */
@Composable
private fun 唱名按钮4(
    字: String,
    标记: Int,
    可用: Boolean,
    on点: () -> Unit
) {
    // The background is picked from 标记: 1 gives a faint success tint and 2 a faint error tint. Any
    // other value, such as 0 or -1, gives the plain card colour.
    val bg = when (标记) {
        1 -> success.copy(alpha = 0.22f)
        2 -> error.copy(alpha = 0.20f)
        else -> themeCard
    }
    // The text colour follows the same 标记 cases as the background, so a marked button has a tinted
    // fill and full-strength text in the same hue.
    val fg = when (标记) {
        1 -> success
        2 -> error
        else -> themeTextPrimary
    }
    // The button is clickable only when 可用 is true. When it is false, the colours stay as they are
    // and only the tap is ignored.
    Box(
        modifier = Modifier
            .fillMaxWidth(1f)
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .clickable(enabled = 可用) { on点() }
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(字, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** 极简文字按钮。 */
@Composable
private fun 小按钮4(字: String, 可用: Boolean, onClick: () -> Unit) {
    // When the button is disabled, both the background (card colour at half alpha) and the text
    // colour (hint) are dimmed, so a disabled state is visible, unlike in 唱名按钮4.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (可用) themeCard else themeCard.copy(alpha = 0.5f))
            .clickable(enabled = 可用) { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        Text(
            字,
            color = if (可用) themeTextSecondary else themeTextHint,
            fontSize = 12.5.sp
        )
    }
}

// ---- 显示用：音高→唱名；段名→中文 ----

private val 唱名表 = listOf("do", "re", "mi", "fa", "sol", "la", "si")
/**
 * Indexed by pitch class 0–11 counted from C. The white-key slots hold solfège names, and the
 * sharp or flat slots are null, so callers choose their own placeholder for them.
 */
private val 级名 = arrayOf<String?>("do", null, "re", null, "mi", "fa", null, "sol", null, "la", null, "si")
/** 段名中文说明。没识别到的段就原样显示。 */
private val 段中文 = mapOf(
    "Quarter Note" to "四分音符",
    "Eighth Note" to "八分音符",
    "Sixteenth Note" to "十六分音符",
    "Half Note" to "二分音符",
    "Whole Note" to "全音符",
    "Quarter Rest" to "四分休止符",
    "Eighth Rest" to "八分休止符",
    "Half Rest" to "二分休止符",
    "Dotted Quarter" to "附点四分",
    "Dotted Eighth" to "附点八分",
    "Dotted Half" to "附点二分",
    "Eighth-Sixteenth" to "前八后十六",
    "Sixteenth-Eighth" to "前十六后八",
    "Syncopation" to "大切分",
    "Small Syncopation" to "小切分",
    "Small Sync" to "小切分",
    "Triplet" to "三连音",
    "Dotted Half Note" to "附点二分"
)

/**
 * Segment names that are not in the table are returned unchanged, so a new segment in the index
 * still shows its raw English name.
 */
private fun 段显示(段: String): String = 段中文[段] ?: 段

/** 书上分的 4 级：键、书上的标题、中文说明。 */
private val 四级 = listOf(
    级定义("locate", "1  Locate", "找音位置：先认清一个音在谱上哪"),
    级定义("patterns", "2  Patterns", "音型：短音型一组（2~4 个音）"),
    级定义("same", "3  Same patterns", "同音型换节奏"),
    级定义("sing", "4  Sight-singing phrases", "视唱乐句：整句唱下来")
)

/** 按级取出题：标题以数字开头的一条是一级的起点，其后的题都归这一级。 */
private fun 取级(全: List<JSONObject>, 键: String): List<JSONObject> {
    // Walks the entries in index order. A title starting with a digit is treated as a level
    // heading and is not added itself; later entries belong to that heading until the next one.
    val out = ArrayList<JSONObject>()
    // Entries that come before any heading see an empty current level, so they are returned only
    // if the key asked for is also empty.
    var 当前级 = ""
    for (o in 全) {
        val 标题 = o.optString("标题").trim()
        // Example: with titles "1  Locate", A, B, "2  Patterns", C and key "locate", the result is
        // [A, B]. A digit-led title that 级键 does not recognise sets the level to "", which drops
        // the entries after it.
        if (标题.isNotEmpty() && 标题[0].isDigit()) {
            当前级 = 级键(标题)
        } else if (当前级 == 键) {
            out.add(o)
        }
    }
    return out
}

/** 「1  Locate」「2  Patterns」→ 级 key。 */
private fun 级键(标题: String): String {
    val t = 标题.trim()
    // A heading needs both its leading digit and its keyword: "3  Same patterns" gives "same",
    // while "3  Locate" or "5  Extra" give "".
    return when {
        t.startsWith("1") && t.contains("Locate") -> "locate"
        t.startsWith("2") && t.contains("Patterns") -> "patterns"
        t.startsWith("3") && t.contains("Same") -> "same"
        t.startsWith("4") && t.contains("Sight") -> "sing"
        else -> ""
    }
}

/**
 * 序列练习（认谱）：按段、按级翻柯达伊教材里的练习题，谱子画成五线谱。
 *
 * 不判分、不进报告；只记你练到哪一段、第几题。
 */
@Composable
fun 序列练习Screen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val 作用域 = rememberCoroutineScope()
    var 书 by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var 载入完 by remember { mutableStateOf(false) }
    // Keyed on Unit, so the index is read only once per entry into composition. Any read or parse
    // failure is logged and leaves 书 empty.
    LaunchedEffect(Unit) {
        try {
            val 文 = ctx.assets.open("柯达伊/练习索引.json").bufferedReader().use { it.readText() }
            val 组 = JSONArray(文)
            书 = (0 until 组.length()).map { 组.getJSONObject(it) }
        } catch (e: Exception) {
            Log.w("序列练习", "读不到柯达伊索引", e)
        }
        // Set after both success and failure, so the screen leaves the loading text either way. An
        // empty 书 then selects the missing-data message.
        载入完 = true
    }

    // 段＝教材里的一段；级＝书上分的 4 级之一
    var 段 by remember { mutableStateOf("") }
    var 级 by remember { mutableStateOf("locate") }
    // 题号＝这一级里的第几题；第几个＝这一题里的第几个音
    var 题号 by remember { mutableStateOf(0) }
    var 第几个 by remember { mutableStateOf(0) }

    var 已答 by remember { mutableStateOf(false) }
    var 答对 by remember { mutableStateOf(false) }
    var 选的 by remember { mutableStateOf(-1) }
    var 对数 by remember { mutableStateOf(0) }
    var 遮唱名 by remember { mutableStateOf(false) }

    // 边唱边听：在听时把听到的音名实时亮出来
    var 在听 by remember { mutableStateOf(false) }
    var 实时音 by remember { mutableStateOf("") }

    // distinct() keeps first-seen order, so the segment buttons follow the order of the index
    // file.
    val 段s = 书.map { it.optString("段") }.distinct()
    // Picks the first segment during composition. The state write triggers one more recomposition,
    // in which the filters below use that segment.
    if (段.isEmpty() && 段s.isNotEmpty()) 段 = 段s[0]
    val 同段 = 书.filter { it.optString("段") == 段 }
    val 取的 = 取级(同段, 级)
    // The index is clamped into 0..size-1. For an empty level it becomes 0, getOrNull gives null,
    // and 当前 ends up as an empty list.
    val 当前题 = 取的.getOrNull(题号.coerceIn(0, maxOf(取的.size - 1, 0)))
    val 当前 = 当前题?.optJSONArray("音")
        ?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
    val 当前音 = 当前.getOrNull(第几个)
    // Same pitch-class lookup as the solfège row: (m % 12 + 12) % 12 keeps negative values in
    // range, so m = -1 gives 11 ("si") and m = 67 gives 7 ("sol"). A missing "m" reads as 0 and
    // gives "do".
    val 当前唱名 = 当前音?.let { 级名[(it.optInt("m") % 12 + 12) % 12] }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "认谱 · 序列练习",
                    color = themeTextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // 段 is empty until the index has loaded and a first segment has been chosen, so
                // the subtitle doubles as a loading hint.
                Text(
                    if (段.isEmpty()) {
                        "练伴教材 · 载入中…"
                    } else {
                        "练伴教材 · ${ 段显示(段) }"
                    },
                    color = themeTextSecondary,
                    fontSize = 12.5.sp
                )
            }
        }

        if (!载入完) {
            Text(
                "载入教材…",
                modifier = Modifier.padding(16.dp),
                color = themeTextHint, fontSize = 14.sp
            )
        } else if (书.isNotEmpty()) {
            // The levels, the staff and the buttons run taller than a phone screen, so they scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "这一段共 ${同段.size} 个练习 ｜ 按书上分 4 级",
                    color = themeTextHint, fontSize = 11.5.sp
                )
                Spacer(modifier = Modifier.height(6.dp))

                // 段切换：每行三个
                for (行 in 段s.chunked(3)) {
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                        for (g in 行) {
                            val 是当前 = g == 段
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 6.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (是当前) primary.copy(alpha = 0.22f) else themeCard)
                                    .clickable {
                                        // Changing segment resets the question, note position,
                                        // answer counters and the level back to "locate". The
                                        // solfège hiding and the listening state are left as they
                                        // are.
                                        段 = g; 题号 = 0; 第几个 = 0
                                        已答 = false; 对数 = 0; 级 = "locate"
                                    }
                                    .padding(horizontal = 6.dp, vertical = 7.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    段显示(g),
                                    color = if (是当前) primaryLight else themeTextSecondary,
                                    fontSize = 10.5.sp,
                                    maxLines = 1
                                )
                            }
                        }
                        // The spacer takes the weight of the missing buttons, so a short last row
                        // keeps the same button width. Example: 7 segments give rows of 3, 3 and
                        // 1, and the last row gets a spacer of weight 2.
                        if (行.size < 3) {
                            Spacer(modifier = Modifier.weight((3 - 行.size).toFloat()))
                        }
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // 级切换
                for (级项 in 四级) {
                    val 选定 = 级项.键 == 级
                    // Runs 取级 again for each of the four levels on every recomposition to show how
                    // many questions each one has.
                    val 题数 = 取级(同段, 级项.键).size
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (选定) primary.copy(alpha = 0.2f) else themeCard)
                            .clickable {
                                // Changing level also un-hides the solfège and stops listening.
                                // Setting 在听 to false removes the listening effect below from
                                // composition.
                                级 = 级项.键; 题号 = 0; 第几个 = 0
                                已答 = false; 对数 = 0
                                遮唱名 = false; 在听 = false; 实时音 = ""
                            }
                            .padding(horizontal = 12.dp, vertical = 9.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    级项.书名,
                                    color = if (选定) primaryLight else themeTextPrimary,
                                    fontSize = 13.sp,
                                    fontWeight = if (选定) FontWeight.Bold else FontWeight.Normal
                                )
                                Text(
                                    if (题数 > 0) 级项.中文 else 级项.中文 + "（书上这一段没有这一级）",
                                    color = if (题数 > 0) themeTextHint else themeTextSecondary,
                                    fontSize = 11.sp
                                )
                            }
                            Text(
                                if (题数 > 0) "$题数 题" else "—",
                                color = if (选定) primaryLight else themeTextHint,
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                if (取的.isNotEmpty()) {
                    // 上一题 / 下一题：在这一级里翻
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Enabled only above the first question; the next button is enabled only
                        // while 题号 + 1 is below the level's size. Both reset the note position and
                        // counters.
                        小按钮4("上一题", 题号 > 0) {
                            题号--; 第几个 = 0; 已答 = false; 对数 = 0
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "第 ${ 题号 + 1 }/${ 取的.size } 题",
                            color = themeTextPrimary, fontSize = 13.sp
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        小按钮4("下一题", 题号 + 1 < 取的.size) {
                            题号++; 第几个 = 0; 已答 = false; 对数 = 0
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // 唱名行；遮住时只给提示
                    val 唱名行 = 当前.joinToString(" ") { 级名[(it.optInt("m") % 12 + 12) % 12] ?: "?" }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            if (遮唱名) "唱名已遮住 —— 看着谱自己唱，唱完点「看唱名」对一下" else 唱名行,
                            modifier = Modifier.weight(1f),
                            color = if (遮唱名) themeTextHint else themeTextSecondary,
                            fontSize = 13.sp
                        )
                    }
                    Row(modifier = Modifier.padding(top = 4.dp)) {
                        小按钮4(if (遮唱名) "看唱名" else "遮住唱名", true) {
                            遮唱名 = !遮唱名
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // 把这一题的音拼成五线谱要的 JSON：时值、小节、拍、三连音编号
                    val 离散谱 = StringBuilder("[")
                    var 起拍 = 0.0
                    var 半拍 = 0
                    for (o in 当前) {
                        // "d" is divided by 12 to get beats, and a missing value defaults to 12,
                        // which is one beat. Example: d = 6 gives 0.5 beat, and d = 4 gives 1/3
                        // beat.
                        val 拍 = o.optDouble("d", 12.0) / 12.0
                        val 三连半拍 = Math.abs(拍 - 1.0 / 3) < 0.02
                        // The exact dotted and triplet values are checked first with a ±0.02
                        // tolerance, then threshold steps follow. Examples: d = 18 → 1.5 → "qd", d
                        // = 9 → "8d", d = 24 → 2 → "h", d = 3 → 0.25 → "16", d = 4 → "8t".
                        val 时值 = when {
                            三连半拍 -> "8t"
                            Math.abs(拍 - 1.5) < 0.02 -> "qd"
                            Math.abs(拍 - 0.75) < 0.02 -> "8d"
                            Math.abs(拍 - 0.375) < 0.02 -> "16d"
                            拍 >= 4 -> "w"
                            拍 >= 2 -> "h"
                            拍 >= 1 -> "q"
                            拍 >= 0.5 -> "8"
                            else -> "16"
                        }
                        // Assumes four beats per bar. Example: start 5.5 gives bar (5.5 /
                        // 4).toInt() + 1 = 2 and beat 5.5 % 4 + 1 = 2.5.
                        val 第几小节 = (起拍 / 4).toInt() + 1
                        val 第几拍 = 起拍 % 4 + 1
                        离散谱.append("{\"midi\":")
                            .append(o.optInt("m"))
                            .append(",\"duration\":\"")
                            .append(时值)
                            .append("\",\"bar\":")
                            .append(第几小节)
                            .append(",\"beat\":")
                            .append(第几拍)
                        // Consecutive triplet notes share a group number every three: counters 0,
                        // 1, 2 give 1 and counters 3, 4, 5 give 2. Any non-triplet note resets the
                        // counter, so the next triplet starts again at group 1.
                        if (三连半拍) {
                            离散谱.append(",\"tuplet\":")
                                .append(半拍 / 3 + 1)
                            半拍++
                        } else {
                            半拍 = 0
                        }
                        离散谱.append("},")
                        起拍 += 拍
                    }
                    // Trims the trailing comma only when at least one note was written. An empty
                    // exercise yields "[]".
                    if (离散谱.length > 1) 离散谱.setLength(离散谱.length - 1)
                    离散谱.append(']')

                    if (当前音 != null) {
                        val 拍 = 当前音.optDouble("d", 12.0) / 12.0
                        if (!(Math.abs(拍 - 1.5) < 0.02) && !(Math.abs(拍 - 0.75) < 0.02)
                            && !(Math.abs(拍 - 0.375) < 0.02)
                        ) {
                            拍 >= 4.0
                        }
                        当前音.optInt("m")
                    }

                    // The hand-built note JSON is passed through 音符JSON覆盖, with a G2 clef and a
                    // 110 row height. Tapping on the staff is turned off.
                    五线谱(
                        null, 1, 1, 200.dp,
                        高亮小节 = null,
                        点谱模式 = false,
                        on状态 = {},
                        音符JSON覆盖 = 离散谱.toString(),
                        行高 = 110,
                        clef = "G2"
                    )

                    Spacer(modifier = Modifier.height(12.dp))
                    Spacer(modifier = Modifier.height(10.dp))

                    // 边唱边听，实时音名亮出来
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        小按钮4(if (在听) "停" else "边唱边听", true) {
                            在听 = !在听
                            if (!在听) 实时音 = ""
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // The beeps run on Dispatchers.Default in the screen's coroutine scope:
                        // four 100 ms beeps, each starting 500 ms after the previous one.
                        小按钮4("打个预备拍", true) {
                            作用域.launch(Dispatchers.Default) {
                                val 提示音 = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
                                try {
                                    repeat(4) {
                                        提示音.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
                                        delay(500)
                                    }
                                } finally {
                                    // Releases the tone generator in finally, so it is freed even
                                    // when the coroutine is cancelled partway through, for example
                                    // when the screen leaves composition.
                                    提示音.release()
                                }
                            }
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        if (实时音.isNotEmpty()) {
                            Text(实时音, color = primaryLight, fontSize = 13.sp)
                        }
                    }
                    // The effect lives inside this branch, so it enters composition when 在听 turns
                    // true. When 在听 turns false, the branch is left and the running effect is
                    // cancelled.
                    if (在听) {
                        LaunchedEffect(在听) {
                            if (!在听) return@LaunchedEffect
                            try {
                                // 听调音 gets one callback that writes the heard note name into 实时音
                                // and another that can set 在听, so the listening routine can switch
                                // the button back to its idle state itself.
                                听调音(on音名 = { 实时音 = it }) { 在听 = it }
                            } finally {
                                // Clears the shown note whether 听调音 returns or is cancelled, so a
                                // stale name does not stay next to the button.
                                实时音 = ""
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            "（边唱边显示听到的音名；不判分，只帮你自己听对不对）",
                            color = themeTextHint, fontSize = 11.sp
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "不判分、不进报告；只记你练到哪一段、第几题。",
                        color = themeTextHint, fontSize = 11.sp
                    )
                } else {
                    // If 级 matches none of the four levels, the message shows the raw key instead
                    // of a book title.
                    val 级项 = 四级.find { it.键 == 级 }
                    val 级说 = 级项?.let { "${it.书名}" } ?: 级
                    Text(
                        "这一级（$级说）在书上这一段没有练习题。",
                        color = themeTextSecondary, fontSize = 13.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "换一个级别，或换一个段。",
                        color = themeTextHint, fontSize = 11.5.sp
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {
            // Reached only after loading has finished with an empty list, which happens when the
            // asset fails to read or parse, or when it holds an empty array.
            Text(
                "教材数据没读到（assets/柯达伊/练习索引.json）—— 这是打包问题。",
                modifier = Modifier.padding(16.dp),
                color = themeTextSecondary, fontSize = 13.sp
            )
        }
    }
}

/**
 * Uses the same pitch-class lookup as the screen, but returns "·" instead of "?" for sharp or flat
 * pitch classes.
 */
private object NoteNameMapper : (JSONObject) -> CharSequence {
    override fun invoke(o: JSONObject): CharSequence {
        return 级名[(o.optInt("m") % 12 + 12) % 12] ?: "·"
    }
}
