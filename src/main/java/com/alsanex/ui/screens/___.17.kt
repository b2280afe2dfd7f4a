package com.alsanex.ui.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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

    var 阶段 by remember { mutableIntStateOf(0) }
    var 答完了 by remember { mutableStateOf(false) }
    val 队列 = remember { mutableStateListOf<认谱题>() }
    val 错次 = remember { mutableStateMapOf<Int, Int>() }
    val 完成 = remember { mutableStateMapOf<String, Boolean>() }
    var 提示 by remember { mutableStateOf("") }
    var 提示好 by remember { mutableStateOf(false) }
    var 反馈 by remember { mutableStateOf<Triple<Int, Int, Float>?>(null) }
    var 已点中 by remember { mutableStateOf<Set<String>>(emptySet()) }
    var 目标键 by remember { mutableStateOf<Set<String>>(emptySet()) }
    // A plain set, not Compose state, so changing it does not trigger recomposition. It is emptied
    // on a voice switch.
    val 已加积分 = remember { mutableSetOf<String>() }
    var 积分 by remember { mutableStateOf(音基积分.读(ctx)) }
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

        Column(modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp)) {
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
