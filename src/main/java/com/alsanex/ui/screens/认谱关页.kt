package com.alsanex.ui.screens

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeCardHover as themeCardHover
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import org.json.JSONObject
import com.alsanex.ui.screens.MusicTheoryPoints.INSTANCE as 音基积分
import com.alsanex.ui.screens.ScoreFormatPrefs.INSTANCE as 谱式偏好
import com.alsanex.ui.screens.TrainingProgress.INSTANCE as 练关进度
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Color
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import androidx.compose.foundation.layout.BoxWithConstraints
import com.alsanex.ui.theme.ThemeTextSecondary
import kotlin.math.max
import kotlin.math.abs
import androidx.compose.foundation.layout.Arrangement
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.v2.engine.BarConservation
import org.json.JSONArray
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * 第 2 步 · 认谱：阶段 0 列出本曲用到的音，阶段 1 逐题认音，阶段 2 看结果。
 */
@Composable
fun 认谱关Screen(
    曲名: String,
    scoreFile: String,
    调号: Int,
    曲谱: 谱面?,
    初始声部: Int = 1,
    on声部: (Int) -> Unit = {},
    onBack: () -> Unit,
    on去下一步: (Int) -> Unit = {},
) {
    val ctx = LocalContext.current
    // A null score is treated as single-voice.
    val 多声部 = (曲谱?.声部数 ?: 1) >= 2
    // Keyed on 曲谱 so a new score resets the voice. Voices are numbered from 1 (the switch bar
    // loops 1..声部数), so values below 1 are raised to 1.
    var 主练声部 by remember(曲谱) { mutableIntStateOf(初始声部.coerceAtLeast(1)) }
    // 多声部时按所选声部取单声部谱面
    val 谱 = remember(曲谱, 主练声部) { if (多声部) 曲谱?.声部(主练声部) else 曲谱 }
    // The selected voice's own key signature wins over the 调号 parameter.
    val 谱调号 = 谱?.调号 ?: 调号
    val 全部音 = remember(谱, 谱调号) { 本曲音表(谱, 谱调号) }

    val 阶段态 = remember { mutableIntStateOf(0) }
    var 阶段 by 阶段态
    val 答完了态 = remember { mutableStateOf(false) }
    var 答完了 by 答完了态
    val 队列 = remember { mutableStateListOf<认谱题>() }
    val 错次 = remember { mutableStateMapOf<Int, Int>() }
    val 完成 = remember { mutableStateMapOf<String, Boolean>() }
    val 提示态 = remember { mutableStateOf("") }
    var 提示 by 提示态
    val 提示好态 = remember { mutableStateOf(false) }
    var 提示好 by 提示好态
    val 反馈态 = remember { mutableStateOf<Triple<Int, Int, Float>?>(null) }
    var 反馈 by 反馈态
    val 已点中态 = remember { mutableStateOf<Set<String>>(emptySet()) }
    var 已点中 by 已点中态
    val 目标键态 = remember { mutableStateOf<Set<String>>(emptySet()) }
    var 目标键 by 目标键态
    // A plain set, not Compose state, so changing it does not trigger recomposition. It is emptied
    // on a voice switch.
    val 已加积分 = remember { mutableSetOf<String>() }
    val 积分态 = remember { mutableStateOf(音基积分.读(ctx)) }
    var 积分 by 积分态
    // The round's steps below act on this screen's state.
    fun 出题(指定音: List<认谱音>? = null) =
        出题(队列, 全部音, 反馈态, 提示态, 已点中态, 目标键态, 答完了态, 阶段态, 指定音)
    fun 判答(对: Boolean, 题: 认谱题, 附言: String = "") =
        判答(完成, 已加积分, ctx, 队列, 错次, 谱!!, 提示好态, 积分态, 提示态, 反馈态, 已点中态, 答完了态, 阶段态, 对, 题, 附言)
    fun 认对了(音: 认谱音) = 认对了(完成, 音)
    val 当前题 = 队列.firstOrNull()
    // 换题时清空已点中的位置
    LaunchedEffect(当前题) { 已点中 = emptySet() }

    val 没认对 = 全部音.filter { !认对了(it) }
    // An empty note list never counts as a full pass.
    val 全过 = 全部音.isNotEmpty() && 没认对.isEmpty()
    // Counts notes answered correctly with no recorded wrong attempt in 错次.
    val 一次对数 = 全部音.count { 认对了(it) && (错次[it.midi] ?: 0) == 0 }
    // Never cleared, not on voice switch and not on retry, so the +5 full-pass bonus is given at
    // most once while this screen stays composed.
    val 已加全过奖励 = remember { mutableStateOf(false) }

    // 整关答完：记练关进度；全过时只加一次音基积分
    LaunchedEffect(阶段, 全过, 答完了) {
        // This re-runs whenever 阶段, 全过 or 答完了 changes, so 练关进度.记 can be called more than once
        // while the result stage is showing.
        if (阶段 == 2 && 答完了) {
            练关进度.记(ctx, 2, scoreFile, 全过)
            if (全过 && !已加全过奖励.value) {
                已加全过奖励.value = true
                积分 = 音基积分.加(ctx, 5)
                Log.i("音基积分", "认谱全过 +5 → 共 $积分")
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { onBack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("第2步 · 认谱", color = themeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                val 声部后缀 = if (多声部) " ｜ 声部$主练声部" else ""
                val subline = when (阶段) {
                    0 -> "$曲名 ｜ 这首歌用到哪几个音$声部后缀"
                    1 -> "$曲名 ｜ 还剩 ${队列.size} 题$声部后缀"
                    else -> "$曲名 ｜ 认谱结果$声部后缀"
                }
                Text(subline, color = themeTextSecondary, fontSize = 12.5.sp)
            }
        }

        // 多声部：声部切换条，答题中不能换
        if (多声部) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("认哪一声部：", color = themeTextSecondary, fontSize = 12.5.sp)
                for (n in 1..(曲谱?.声部数 ?: 1)) {
                    val 选中 = n == 主练声部
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (选中) primary.copy(alpha = 0.18f) else themeCardHover)
                            .clickable(enabled = 阶段 != 1) {
                                if (!选中) {
                                    主练声部 = n
                                    on声部(n)
                                    // 换声部 = 重开：清掉进度，回到阶段 0
                                    完成.clear()
                                    错次.clear()
                                    队列.clear()
                                    提示 = ""
                                    提示好 = false
                                    反馈 = null
                                    已点中 = emptySet()
                                    目标键 = emptySet()
                                    答完了 = false
                                    已加积分.clear()
                                    阶段 = 0
                                    val clef = 曲谱?.声部(n)?.clef ?: "G2"
                                    Log.i("认谱关", "换声部: 声部$n（谱号 $clef）")
                                }
                            }
                            .padding(horizontal = 12.dp, vertical = 7.dp),
                    ) {
                        Text(
                            "声部$n",
                            color = if (选中) primary else themeTextPrimary,
                            fontSize = 13.sp,
                            fontWeight = if (选中) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    if (阶段 == 1) "答完这轮才能换" else "谱号 ${谱?.clef ?: "G2"}",
                    color = themeTextHint, fontSize = 11.5.sp,
                )
            }
        }

        if (阶段 == 1 && 当前题 != null) {
            提问条(当前题, 已点中.size, 目标键.size, 积分, 提示, 提示好)
        }

        Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            when {
                谱 == null -> {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("谱面还没取到 —— 没有谱面就认不了音。", color = themeTextPrimary, fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "（网络不通时用离线快照；如果这首曲子还没有快照，请让老师在「谱面确认台」过一遍）",
                        color = themeTextHint, fontSize = 12.sp,
                    )
                }
                全部音.isEmpty() -> {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("这首曲子里没有可认的音（全是休止符？）", color = themeTextPrimary, fontSize = 14.sp)
                }
                阶段 == 0 -> 认音清单(
                    全部音, 曲名, 谱,
                    谱式偏好.是简谱(LocalContext.current, 曲谱),
                    { 出题() },
                )
                else -> {
                    // Numbered notation applies only while a question is active. The result stage
                    // always uses 结果区.
                    val 用简谱 = 阶段 == 1 && 当前题 != null && 谱式偏好.是简谱(LocalContext.current, 曲谱)
                    when {
                        用简谱 -> 简谱答题区(
                            当前题!!, 全部音, 谱调号, 谱, 提示, 提示好,
                            { 对 -> 判答(对, 当前题!!) },
                            { json ->
                                val 题 = 当前题!!
                                val 点 = try { JSONObject(json) } catch (e: Exception) { null }
                                val midi = 点?.optInt("midi", -1) ?: -1
                                Log.i("认谱关", "简谱找音: $json ⇐ 目标「${题.音.标签}」midi=${题.音.midi}")
                                // Unparsable JSON, a missing "midi" field (default -1) and 0 all
                                // end up here and count as a wrong answer.
                                if (midi <= 0) {
                                    判答(false, 题, "（没点到数字上）")
                                } else {
                                    判答(midi == 题.音.midi, 题)
                                }
                            },
                        )
                        阶段 != 1 -> 结果区(
                            全部音, 没认对, 全过, 一次对数, 答完了,
                            {
                                // 出题 gets the still-wrong notes before 错次 is cleared. The retry
                                // round then counts first-try answers afresh. 完成 is kept, so notes
                                // already answered correctly stay passed.
                                出题(没认对)
                                错次.clear()
                            },
                            {
                                // A full restart clears both wrong counts and completion before
                                // new questions are generated.
                                错次.clear()
                                完成.clear()
                                出题()
                            },
                            { on去下一步(3) },
                            onBack,
                        )
                        else -> 答题区(
                            当前题, 谱, 反馈, 提示, 提示好, 全部音, 谱调号, 已点中,
                            { 目标键 = it },
                            { 对 -> 当前题?.let { 判答(对, it) } },
                            { json ->
                                val 题 = 当前题
                                // 找音题：目标音的每个位置都点中才算答对
                                if (题 != null && 题.找音) {
                                    val 点 = try { JSONObject(json) } catch (e: Exception) { null }
                                    val bar = 点?.optInt("bar", -1) ?: -1
                                    val bf = 点?.optDouble("bf", -1.0) ?: -1.0
                                    val 判 = 点?.optString("判", "") ?: ""
                                    val 点中音 = 点到哪个音(谱, bar, bf)
                                    val 键 = if (bar > 0) 音键(bar, bf.toFloat()) else ""
                                    // Missing fields fall back to -1, so a click without bar or bf
                                    // counts as missed.
                                    val 没点准 = bar <= 0 || bf < 0.0
                                    // A position counts once. Re-clicking a key already in 已点中
                                    // leaves the set unchanged and only shows the "already
                                    // clicked" hint.
                                    val 新点中 = !没点准 && 点中音 == 题.音.midi && 键.isNotEmpty() && 键 !in 已点中
                                    val 点后 = if (新点中) 已点中 + 键 else 已点中
                                    // Stays false while 目标键 is empty, so a correct click only
                                    // completes the question after the answer area has reported
                                    // the target positions.
                                    val 全中 = 目标键.isNotEmpty() && 点后.containsAll(目标键)
                                    Log.i(
                                        "认谱关",
                                        "找音: $json ⇐ 目标「${题.音.标签}」midi=${题.音.midi} 已点=${已点中.size}/${目标键.size} 全中=$全中",
                                    )
                                    // The "missed" message appears only when the click had no
                                    // usable position and no note was resolved. The JSON "判" text
                                    // is used when present.
                                    if (没点准 && 点中音 == null) {
                                        判答(false, 题, "（" + (if (判.isEmpty()) "没点到音符上" else 判) + "）")
                                    } else if (点中音 == null || 点中音 != 题.音.midi) {
                                        判答(false, 题)
                                    } else {
                                        已点中 = 点后
                                        if (!全中) {
                                            提示好 = true
                                            // Example: with 3 target positions and 1 clicked so
                                            // far, 还差 is 2.
                                            val 还差 = (目标键 - 点后).size
                                            提示 = (if (新点中) "对，这个音找到了 —— 还有 " else "这个音已经点过了 —— 还有 ") +
                                                "$还差 个「${题.音.标签}」要点到"
                                        } else {
                                            判答(true, 题)
                                        }
                                    }
                                }
                            },
                            { 阶段 = 2 },
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

@Composable
private fun 主按钮(字: String, onClick: () -> Unit) {
    // The clip comes before clickable, so the ripple stays inside the rounded shape. The padding
    // comes after it, so the whole padded area takes taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Primary)
            .clickable { onClick() }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = 字, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Splits a key of the form "a#b" into its two numbers; missing or unparsable parts become 1. */
fun 拆键(k: String): Pair<Int, Int> {
    val i = k.indexOf('#')
    // A negative index means there is no '#', and zero means nothing comes before it; both give 1
    // to 1 whole. So "#5" yields (1,1), not (1,5).
    if (i <= 0) return 1 to 1
    val a = k.substring(0, i).toIntOrNull() ?: 1
    // Everything after the first '#' is parsed: "3#5" gives (3,5), "3#" and "3#x" give (3,1), and
    // "3#5#7" gives (3,1).
    val b = k.substring(i + 1).toIntOrNull() ?: 1
    return a to b
}

@Composable
private fun 提问条(
    题: 认谱题,
    已点: Int,
    共: Int,
    积分: Int,
    提示: String,
    提示好: Boolean,
) {
    val 底色 = if (题.找音) Primary.copy(alpha = 0.16f) else Accent.copy(alpha = 0.18f)
    val 强调色 = if (题.找音) Primary else Accent
    // The outer padding comes before clip and background, so it leaves a margin outside the tinted
    // card. The inner padding insets the text within it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(底色)
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (题.找音) "请点出这个音" else "这个音唱什么？",
                color = 强调色,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The weighted spacer pushes the score to the right edge.
            Spacer(Modifier.weight(1f))
            Text(text = "积分 $积分", color = ThemeTextHint, fontSize = 12.sp)
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (题.找音) "「${题.音.标签}」" else "看粉色框住的那个音",
                color = ThemeTextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            // The tap count only appears in find-the-note mode when the note occurs more than once
            // in the row.
            if (题.找音 && 共 > 1) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "已点 $已点/$共",
                    color = 强调色,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        if (题.找音) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = if (共 > 1) "这一行里这个音出现了 $共 次 —— 每一个都要点到" else "点在符头上；点错行也算错",
                color = ThemeTextHint,
                fontSize = 11.5.sp
            )
        }
        // An empty hint shows nothing. Otherwise 提示好 picks the success or accent colour.
        if (提示.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = 提示,
                color = if (提示好) Success else Accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun 次按钮(字: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = 字, color = ThemeTextPrimary, fontSize = 15.sp)
    }
}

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
        val colsN = 自适应每行(maxWidth, 168.dp)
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
        // Null when nothing has been clicked. Otherwise the clicked spots as {bar, beat} objects,
        // so "3#150" gives [{"bar":3,"beat":1.50}].
        val fbKeysStr = remember(已点中) {
            if (已点中.isEmpty()) null else 已点中.joinToString(",", "[", "]", transform = BarBeatJsonMapper)
        }

        五线谱(
            谱 = 谱,
            段起 = startBar,
            段长 = showBars,
            高度 = staffHeight,
            modifier = staffModifier,
            高亮小节 = highlight?.first ?: if (题.找音) baseBar else null,
            高亮拍 = highlight?.second ?: 0f,
            高亮音符 = !题.找音,
            点谱模式 = 题.找音,
            on点谱 = on点谱,
            行高 = if (colsN > 1) 96 else null,
            clef = 谱?.clef ?: "G2",
            每行小节 = colsN,
            高亮音符列表 = fbKeysStr,
        )
    }
    Spacer(Modifier.height(12.dp))

    if (提示.length > 0) {
        Text(提示, color = if (提示好) Success else Accent,
            fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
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

// Converts a pitch and a key into a jianpu (numbered musical notation) string.
fun 简谱数字(midi: Int, key: Int): String {
    // key counts fifths: 1 gives tonic 7, -1 gives 5.
    val tonic = ((key * 7) % 12 + 12) % 12
    val majorScale = intArrayOf(0, 2, 4, 5, 7, 9, 11)
    val base = 60 + tonic // 简谱位置对应的基准MIDI

    val pitchClass = (midi % 12 + 12) % 12
    var bestIdx = 0
    var bestDist = 99
    // Pick the scale degree nearest to the pitch class, as a signed distance in -5..6
    for (i in majorScale.indices) {
        var d = ((pitchClass - (majorScale[i] + tonic)) % 12 + 12) % 12
        if (d > 6) d -= 12
        // Strict less-than keeps the earlier degree on ties.
        if (abs(d) < abs(bestDist)) { bestDist = d; bestIdx = i }
    }
    val extra = midi - base - bestDist
    // extra is the degree offset (0..11) plus whole octaves; floorDiv rounds down, so midi 59 in
    // key 0 gives -1, "7,".
    val octaves = extra.floorDiv(12)
    val sb = StringBuilder()
    sb.append(bestIdx + 1)
    if (octaves > 0) repeat(octaves) { sb.append("'") }
    else if (octaves < 0) repeat(-octaves) { sb.append(",") }
    return sb.toString()
}

@Composable
private fun 简谱答题区(
		question: 认谱题,
		notes: List<认谱音>,
		key: Int,
		score: 谱面?,
		hint: String,
		hintGood: Boolean,
		onSelect: (Boolean) -> Unit,
		onPlayNote: (String) -> Unit,
) {
		// Without a score, only the placeholder is drawn and the function returns, so the hint
		// below is not shown either.
		if (score == null) {
				Text("（谱面还没加载出来）", color = ThemeTextHint, fontSize = 12.sp)
				return
		}
		// If no note in notes has the question's midi, this is -1 and no box is highlighted.
		val rightIndex = remember(question, notes) { notes.indexOfFirst { it.midi == question.音.midi } }
		if (question.找音) {
				// 找音：在一排简谱数字里点出题目那个音对应的数字。
				Text("在下面点出「${question.音.标签}」这个音的数字", color = ThemeTextPrimary, fontSize = 13.sp)
				Spacer(Modifier.height(10.dp))
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
						for (n in notes) {
								// A tap here never calls onSelect; it only passes onPlayNote a
								// JSON text holding the tapped midi and a "判" tag.
								val tapThis: () -> Unit = remember(n, onPlayNote) { { onPlayNote(JSONObject().put("midi", n.midi).put("判", "点了简谱数字").toString()) } }
								Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable(onClick = tapThis).padding(vertical = 18.dp), contentAlignment = Alignment.Center) {
										Text(简谱数字(n.midi, key), color = ThemeTextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
								}
						} }
		} else {
				Text("这个简谱数字唱什么？", color = ThemeTextPrimary, fontSize = 13.sp)
				Spacer(Modifier.height(10.dp))
				// 一排简谱数字里把题目那个高亮出来。
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
						for ((i, n) in notes.withIndex()) {
								val highlight = (i == rightIndex)
								Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(if (highlight) Primary else ThemeCard).padding(vertical = 18.dp), contentAlignment = Alignment.Center) {
										Text(简谱数字(n.midi, key), color = if (highlight) Color.White else ThemeTextSecondary.copy(alpha = 0.35f), fontSize = 26.sp, fontWeight = FontWeight.Bold)
								} } }
				Spacer(Modifier.height(14.dp))
				// 选项两个一排，点中即判对错。
				val options = remember(question, notes, key) { 造选项(notes, question.音, key) }
				Column {
						// With an odd number of options, the last row holds one box, which takes
						// the full width because it is the only weighted child.
						for (pair in options.chunked(2)) {
								Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
										for (opt in pair) {
												// Only midi is compared, so any option with the
												// answer's midi counts as right, whatever its label.
												val onPick: () -> Unit = remember(onSelect, opt, question) { { onSelect(opt.midi == question.音.midi) } }
												Box(modifier = Modifier.weight(1f).padding(end = 8.dp).clip(RoundedCornerShape(16.dp)).clickable(onClick = onPick).padding(vertical = 14.dp), contentAlignment = Alignment.Center) {
														Text(opt.标签, color = ThemeTextPrimary, fontSize = 16.sp)
												} } } } }
		}
		// An empty hint hides the line and its spacer.
		if (hint.isNotEmpty()) {
				Spacer(Modifier.height(10.dp))
				Text(hint, color = if (hintGood) Success else Accent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
		}
}

// Result panel shown after a round: summary line, one row per note, and the action buttons.
@Composable
private fun 结果区(
    全部音: List<认谱音>,
    没认对: List<认谱音>,
    全过: Boolean,
    一次就对: Int,
    答完了: Boolean,
    on只练: () -> Unit,
    on全部重来: () -> Unit,
    on去下一步: () -> Unit,
    on返回: () -> Unit
) {
    Spacer(modifier = Modifier.height(10.dp))

    // The full-pass check comes first, so a pass wins even when 答完了 is false; an unfinished round
    // gets neither praise nor a miss count.
    val headline = when {
        全过 -> "本曲 ${全部音.size} 个音你全认对了"
        !答完了 -> "这一轮先练到这里"
        else -> "还有 ${没认对.size} 个音没认对"
    }
    Text(
        text = headline,
        color = if (全过) Success else Accent,
        fontSize = 19.sp, fontWeight = FontWeight.Bold
    )

    Spacer(modifier = Modifier.height(4.dp))

    val subtitle = when {
        全过 -> "认谱这关过了（${一次就对}/${全部音.size} 个音是一次就对的）⇒ 可以进第3步音准了。"
        // The correct count is total minus missed, e.g. 8 notes with 3 missed gives "已认对 5/8".
        !答完了 -> "已认对 ${全部音.size - 没认对.size}/${全部音.size} 个音；这一轮没走完，不计入进度 —— 下次再来也行。"
        else -> "认错一个音 = 那个音以后永远弹错 ⇒ 这一步要「全对」才过。先把下面这几个音认会。"
    }
    Text(
        text = subtitle, color = ThemeTextSecondary, fontSize = 12.5.sp
    )
    Spacer(modifier = Modifier.height(12.dp))

    // 逐音报告
    全部音.forEach { note ->
        val isOk = 没认对.none { it.midi == note.midi }
        // Wrong notes are matched by midi, so every row sharing a pitch with a missed note shows
        // ❌, even if only one of them was answered wrong.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(ThemeCard)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (isOk) "✅" else "❌",
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = note.标签,
                color = if (isOk) ThemeTextPrimary else Accent,
                fontSize = 15.sp,
                fontWeight = if (isOk) FontWeight.Medium else FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "音名 ${note.音名}",
                color = ThemeTextHint, fontSize = 11.5.sp
            )
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // Practising only the missed notes is offered whenever the round was not a full pass,
    // including an unfinished one.
    if (!全过) {
        主按钮("只练这 ${没认对.size} 个音", on只练)
        Spacer(modifier = Modifier.height(8.dp))
    }
    次按钮("全部再认一遍", on全部重来)
    Spacer(modifier = Modifier.height(8.dp))
    // Moving on to step 3 is offered only after a full pass, matching the all-correct rule in the
    // subtitle.
    if (全过) {
        主按钮("接着练第3步 · 音准", on去下一步)
        Spacer(modifier = Modifier.height(8.dp))
    }
    次按钮("返回（选别的关）", on返回)
}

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
                谱 = pseudoScore,
                段起 = 1,
                段长 = notes.size,
                modifier = Modifier.fillMaxWidth(),
                每行小节 = cols,
                高度 = staffW.dp,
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
                谱 = pseudoScore,
                段起 = 1,
                段长 = 1,
                高度 = (showBars * 104 + 40).dp,
                modifier = Modifier.fillMaxWidth(),
                音符JSON覆盖 = barNotesJson,
                行高 = 104,
                clef = sc.clef,
                每行小节 = 4,
                排满 = true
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

data class 认谱音(
    val midi: Int,
    val 音名: String,
    val 唱名: String,
    val 八度: Int
) {
    /**
     * The label is the octave name from 八度名 followed by the 唱名 syllable.
     */
    val 标签: String get() = "${八度名(八度)}${唱名}"
}

/**
 * Equality covers both the note and the 找音 flag together.
 */
private data class 认谱题(val 音: 认谱音, val 找音: Boolean)

private object BarBeatJsonMapper : (String) -> CharSequence {
    override fun invoke(k: String): CharSequence {
        val p: Pair<Int, Int> = 拆键(k)
        // The beat is stored in hundredths, so 150 is written as 1.50.
        return "{\"bar\":" + p.first + ",\"beat\":" +
            String.format(java.util.Locale.ROOT, "%.2f", p.second.toFloat() / 100.0) + "}"
    }
}
