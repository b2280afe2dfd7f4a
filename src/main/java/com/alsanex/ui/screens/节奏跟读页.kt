/*
 * Builds a rhythm read-along practice screen from lessons in an asset JSON index. Each exercise's
 * note lengths, counted in beats, become expected onset times in seconds at the chosen bpm, and
 * these also feed a one-bar staff notation string. Two coroutines run against those onsets: one
 * plays a four-tone count-in and then the reference rhythm, and the other runs a practice mode. In
 * practice mode, taps recorded as nanoTime stamps are pushed into a shared queue by the tap area.
 * A judging loop drains that queue, marks each note as hit or missed in a per-note state list,
 * advances a cursor and adds points through 音基积分.
 */
package com.alsanex.ui.screens

import com.alsanex.ui.screens.MusicTheoryPoints.INSTANCE as 音基积分
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeBg
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sqrt

private val 时值表: Map<String, Double> = mapOf(
    "ta" to 1.0, "ti" to 0.5, "ti-ki" to 0.25, "ta-a" to 2.0
)

@Composable
fun 节奏跟读Screen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val 课 = remember { 读节奏书(ctx) }

    var 课序 by remember { mutableStateOf(1) }
    var 练习序 by remember { mutableStateOf(0) }
    var bpm by remember { mutableStateOf(60) }
    var 在放 by remember { mutableStateOf(false) }
    var 点击 by remember { mutableStateOf<List<Long>>(ArrayList()) }
    var 报告 by remember { mutableStateOf("") }
    var 跟练 by remember { mutableStateOf(false) }
    var 光标 by remember { mutableIntStateOf(0) }
    var 得分 by remember { mutableIntStateOf(0) }
    var 拍计数 by remember { mutableIntStateOf(0) }
    var 提示 by remember { mutableStateOf("") }
    // Starts from the stored point total, and is then replaced by the value that 音基积分.加 returns
    // after each hit.
    var 积分 by remember { mutableIntStateOf(音基积分.读(ctx)) }
    // Shared between the tap handler, which appends nanoTime stamps, and the judging loop, which
    // removes them in arrival order; both the drain and the reset take the list's lock.
    val 点队列 = remember { Collections.synchronizedList(ArrayList<Long>()) }
    // Holds one entry per note: 0 means not yet judged, 1 means hit and 2 means missed; it is
    // refilled with zeros whenever the cursor is reset, so that indexing by 光标 stays in range.
    val 判态 = remember { mutableStateListOf<Int>() }
    // Created once per screen and released in the DisposableEffect below; every startTone call is
    // wrapped in runCatching, so a failing tone is skipped without stopping the timing loops.
    val 音源 = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }
    DisposableEffect(Unit) { onDispose { 音源.release() } }

    // Loading failure of any kind yields an empty list, so this message screen replaces the whole
    // UI and the composable returns before any effect is set up.
    if (课.isEmpty()) {
        Column(Modifier.fillMaxSize().background(ThemeBg).padding(24.dp)) {
            Text("节奏书数据没读到", color = ThemeTextPrimary, fontSize = 17.sp)
            Spacer(Modifier.height(8.dp))
            Text("assets/节奏书/练习索引.json 缺失或损坏。这是打包问题，不是你的操作问题。", color = ThemeTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            Text("返回", modifier = Modifier.clickable { onBack() }, color = PrimaryLight, fontSize = 14.sp)
        }
        return
    }

    val 课号s = remember(课) { 课.map { it.optInt("课序") }.distinct().sorted() }
    // Falls back to the first entry when the selected lesson number is absent, so the header still
    // shows something.
    val 当前课 = 课.firstOrNull { it.optInt("课序") == 课序 } ?: 课.firstOrNull()
    val 当前组 = remember(课序, 课) { 课.filter { it.optInt("课序") == 课序 } }
    // The index is clamped to the group; an empty group gives index 0, getOrNull returns null and
    // 音节组 becomes empty.
    val 当前练习 = 当前组.getOrNull(练习序.coerceIn(0, (当前组.size - 1).coerceAtLeast(0)))
    val 音节组 = remember(当前练习) {
        val 节 = 当前练习?.optJSONArray("音节") ?: JSONArray()
        (0 until 节.length()).map { 节.getJSONObject(it) }
    }
    val 字s = 音节组.map { it.optString("s") }
    val 是休止 = 音节组.map { it.optBoolean("r") }
    val 时长 = 音节组.map { it.optDouble("b", 1.0) }
    // 每个音相对第一个音的期望时刻（秒）
    val 期望秒 = ArrayList<Double>()
    // Onsets accumulate in seconds at the current bpm; for example, beats [1, 0.5, 0.5, 2] at 60
    // bpm give onsets [0, 1, 1.5, 2] seconds.
    var 累计 = 0.0
    for (b in 时长) {
        期望秒.add(累计)
        累计 += b * 60.0 / bpm
    }
    val 总拍 = 时长.sum()

    // 听一遍：先响 4 声预备拍，再按期望时刻逐个放音
    LaunchedEffect(在放, 课序, 练习序, bpm) {
        if (!在放) return@LaunchedEffect
        // Waits are measured against a fixed nanoTime origin and polled every 2 ms rather than by
        // summing delays, so lateness on one tone does not push back later ones; because bpm is a
        // key, changing it mid-play restarts from the count-in.
        val t0 = System.nanoTime()
        val 每拍 = 60.0 / bpm
        for (i in 0 until 4) {
            while ((System.nanoTime() - t0) / 1e9 < i * 每拍) delay(2)
            runCatching { 音源.startTone(if (i == 0) 93 else 44, 45) }
        }
        while ((System.nanoTime() - t0) / 1e9 < 4 * 每拍) delay(2)
        // Note onsets are measured from here, four beats after t0, so the first note sounds on the
        // fifth beat.
        val 起 = System.nanoTime()
        期望秒.forEachIndexed { i, t ->
            while ((System.nanoTime() - 起) / 1e9 < t) delay(2)
            // Rests still wait out their onset but play no tone.
            if (!是休止.getOrElse(i) { false }) runCatching { 音源.startTone(if (i == 0) 93 else 44, 60) }
        }
        // Clearing the flag re-enables the play button.
        在放 = false
    }

    // 换了音节组：判态、光标、分数清零
    LaunchedEffect(课序, 练习序) {
        // Refilling to 音节组.size keeps 判态[光标] valid for the new exercise.
        判态.clear()
        repeat(音节组.size) { 判态.add(0) }
        光标 = 0
        得分 = 0
        拍计数 = 0
        提示 = ""
    }

    // 跟练：4 声预备后，光标停在当前音，点在容差内才判对并前进
    LaunchedEffect(跟练, 课序, 练习序, bpm) {
        if (!跟练) return@LaunchedEffect
        val 每拍 = 60.0 / bpm
        // Each note's hit window is target ± 30% of a beat; at 60 bpm that is ±0.3 s around the
        // target.
        val 容差 = 0.3 * 每拍
        val t0 = System.nanoTime()
        Log.i(
            "节奏跟读",
            "开练 bpm=%d 每拍=%.3fs 容差=%.3fs 音数=%d 期望秒=%s".format(
                bpm, 每拍, 容差, 音节组.size, 期望秒.joinToString(",") { "%.3f".format(it) }
            )
        )
        for (i in 0 until 4) {
            while ((System.nanoTime() - t0) / 1e9 < i * 每拍) delay(2)
            runCatching { 音源.startTone(if (i == 0) 93 else 44, 45) }
            // Counting the count-in tones in 拍计数 also drives the flashing, which toggles on its
            // parity.
            拍计数 = i + 1
            提示 = "预备 ${4 - i}：听这一声就行 —— 听完 4 声才开始点（第 1 声＝预备第 1 拍）"
        }
        while ((System.nanoTime() - t0) / 1e9 < 4 * 每拍) delay(2)
        提示 = "开始！从第 1 拍点第 1 个音：节拍器每响一下是一拍，一拍点一下"
        // This origin matches the zero of 期望秒, so note targets and tap times are compared on the
        // same clock.
        val 起点 = System.nanoTime()
        Log.i("节奏跟读", "预备 4 声完毕，正拍起（第 5 拍＝第 1 个音）")
        // Counts metronome ticks already played in the judged section; the first call at now ≈ 0
        // plays the tick for beat one.
        var 已响 = 0.0

        // 把节拍器补响到当前时刻，并推进拍计数
        fun 该响节拍器(now: Double) {
            // Loops rather than plays once, so after a long stall every missed tick is played at
            // once and 已响 catches up to the current beat.
            while (now >= 已响 * 每拍) {
                runCatching { 音源.startTone(44, 40) }
                Log.i("节奏跟读", "节拍器响 t=%.3fs 第 %.0f 拍".format(now, 已响 + 1))
                已响 += 1.0
            }
            // Beat numbers are 1-based and only ever increase; for example, now = 2.4 s at 60 bpm
            // gives floor(2.4) + 1 = 3.
            val 拍 = floor(now / 每拍).toInt() + 1
            if (拍 > 拍计数) 拍计数 = 拍
        }

        // Accumulates one beat per miss and is added to every later target, so all following notes
        // shift with the retries.
        var 偏移 = 0.0
        // Stopping from the button sets 跟练 to false, which ends this loop and also relaunches the
        // effect, whose guard then returns at once.
        while (跟练 && 光标 < 音节组.size) {
            val 目标 = (期望秒.getOrNull(光标) ?: 0.0) + 偏移
            // Gives the 1-based beat shown to the user; a 2.0 s target at 60 bpm gives beat 3.
            val 拍号 = (目标 / 每拍).toInt() + 1
            runCatching { 提示 = "现在等：第 $拍号 拍 点第 ${光标 + 1} 个音（共 ${音节组.size} 个）" }
            while (true) {
                val now = (System.nanoTime() - 起点) / 1e9
                该响节拍器(now)
                // Leaves the waiting loop once the window opens; taps queued before then stay in
                // the queue and are judged against this target, so any that fell earlier than the
                // window count as misses and are dropped.
                if (now >= 目标 - 容差) break
                delay(2)
            }
            var 命中 = false
            while (true) {
                val now = (System.nanoTime() - 起点) / 1e9
                该响节拍器(now)
                synchronized(点队列) {
                    while (点队列.isNotEmpty()) {
                        // Converts the oldest stamp to seconds since 起点; a negative value means
                        // the tap came before the judged section began.
                        val ct = (点队列.removeAt(0) - 起点) / 1e9
                        val 差 = ct - 目标
                        val 算 = abs(差) <= 容差
                        Log.i(
                            "节奏跟读",
                            "点击 ct=%.3fs 目标=%.3fs 容差=±%.3fs 光标=%d 早/晚=%.0fms 判定=%s".format(
                                ct, 目标, 容差, 光标, 差 * 1000.0, if (算) "算" else "不算"
                            )
                        )
                        // Any single tap inside the window is enough; every queued tap is still
                        // removed and logged, including extra ones.
                        if (算) 命中 = true
                    }
                }
                // Ends at the first hit or when the window closes with no hit, which counts as a
                // miss.
                if (命中 || now >= 目标 + 容差) break
                delay(2)
            }
            if (命中) {
                Log.i("节奏跟读", "→ 光标 %d 判对（目标 %.3fs）".format(光标, 目标))
                // Only a hit marks the note and moves the cursor; a miss leaves 光标 unchanged, so
                // the same note is judged again.
                判态[光标] = 1
                得分 += 1
                // Points are stored through 音基积分 for each hit, not only at the end.
                积分 = 音基积分.加(ctx, 1)
                提示 = "第 ${光标 + 1} 拍 对了（+1 分）"
                光标 += 1
            } else {
                Log.i("节奏跟读", "→ 光标 %d 判错（目标 %.3fs）偏移 %.3f→%.3f".format(光标, 目标, 偏移, 偏移 + 每拍))
                // A miss keeps the cursor on the same note and pushes its target one beat later.
                // Repeated misses stack: at 60 bpm, a target of 2.0s becomes 3.0s, then 4.0s. The
                // offset carries over to later notes.
                偏移 += 每拍
                判态[光标] = 2
                提示 = "第 ${光标 + 1} 拍 不对 —— 跟着节拍器再点这一拍"
            }
        }
        // Only a completed run gets the summary; stopping early leaves the last prompt in place.
        if (光标 >= 音节组.size) {
            提示 = "打完了：对了 $得分 / ${音节组.size}"
            跟练 = false
        }
    }

    Column(Modifier.fillMaxSize().background(ThemeBg)) {
        // 标题
        Row(
            Modifier.fillMaxWidth().padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = null, tint = ThemeTextPrimary)
            }
            Column(Modifier.weight(1f)) {
                Text("节奏型跟读", color = ThemeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                val 课字 = 当前课?.optString("课程") ?: ""
                Text(
                    "练伴教材 · 第一册 第 %d 课 %s".format(当前课?.optInt("课序") ?: 0, 课字),
                    color = ThemeTextSecondary, fontSize = 12.5.sp
                )
            }
        }

        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(6.dp))
            // 课选择
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (k in 课号s) {
                    val 选中 = k == 课序
                    // Selecting a lesson resets the exercise index and stops the reference
                    // playback; the keyed effects then reset the cursor and scoring.
                    Box(
                        Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                            .background(if (选中) Primary.copy(alpha = 0.22f) else ThemeCard)
                            .clickable { 课序 = k; 练习序 = 0; 点击 = ArrayList(); 报告 = ""; 在放 = false }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(k.toString(), color = if (选中) PrimaryLight else ThemeTextHint, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text("本课 %d 个练习".format(当前组.size), color = ThemeTextHint, fontSize = 11.5.sp)
            Spacer(Modifier.height(10.dp))

            // 练习切换
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both buttons are disabled at the ends of the group, so 练习序 stays within it.
                小按钮2("上一个", false, 练习序 > 0) { 练习序--; 点击 = ArrayList(); 报告 = ""; 在放 = false }
                Spacer(Modifier.width(8.dp))
                Text("第 %d/%d 个".format(练习序 + 1, max(1, 当前组.size)), color = ThemeTextPrimary, fontSize = 13.sp)
                Spacer(Modifier.width(8.dp))
                小按钮2("下一个", false, 练习序 + 1 < 当前组.size) { 练习序++; 点击 = ArrayList(); 报告 = ""; 在放 = false }
                Spacer(Modifier.weight(1f))
                Text("节奏型：%s".format(当前练习?.optString("节奏型") ?: ""), color = ThemeTextSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text("跟读这一组（共 %d 个音）".format(字s.size), color = ThemeTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))

            // 给五线谱的音符 JSON：同一音高，只表现时值、休止与三连音
            val 谱json = run {
                // Each note is written with the same fixed pitch value; 拍位 starts at 1.0 and adds
                // each length, so positions are 1-based beats within bar 1.
                val sb = StringBuilder("[")
                var 拍位 = 1.0
                var 连音组 = 0
                var 连音计 = 0
                时长.forEachIndexed { i, b ->
                    val dur = when {
                        // The triplet and dotted cases come before the thresholds because the
                        // thresholds alone would round them down; for example, 1.5 would become
                        // "q" instead of "qd", and 0.25 falls through to "16".
                        abs(b - 1.0 / 3) < 0.02 -> "8t"
                        abs(b - 3.0) < 0.02 -> "hd"
                        abs(b - 1.5) < 0.02 -> "qd"
                        abs(b - 0.75) < 0.02 -> "8d"
                        abs(b - 0.375) < 0.02 -> "16d"
                        b >= 4.0 -> "w"
                        b >= 2.0 -> "h"
                        b >= 1.0 -> "q"
                        b >= 0.5 -> "8"
                        else -> "16"
                    }
                    sb.append("{\"midi\":71,\"duration\":\"")
                    sb.append(dur)
                    sb.append("\",\"bar\":1,\"beat\":")
                    sb.append(拍位)
                    if (是休止.getOrElse(i) { false }) sb.append(",\"isRest\":true")
                    // Triplet eighths get a group number of 连音计 / 3 + 连音组 + 1. Six triplet notes
                    // in a row are numbered 1, 1, 1, 2, 2, 2. After a following non-triplet, 连音组
                    // grows by ceil(6 / 3) = 2, so the next run starts at 3.
                    if (dur == "8t") {
                        sb.append(",\"tuplet\":")
                        sb.append(连音计 / 3 + 连音组 + 1)
                        连音计++
                    } else if (连音计 > 0) {
                        连音组 += (连音计 + 2) / 3
                        连音计 = 0
                    }
                    sb.append("},")
                    拍位 += b
                }
                // Drops the trailing comma; with no notes, only "[" is present and the result is
                // "[]".
                if (sb.length > 1) sb.setLength(sb.length - 1)
                sb.append(']').toString()
            }
            val 谱 = remember(谱json, 总拍) {
                // The bar length is the total beats rounded, with a floor of 1; a total of 3.5
                // beats gives 4.
                谱面("节奏型", "4/4", max(1, Math.round(总拍).toInt()), 0, 0, listOf(谱小节(1, emptyList())))
            }
            val 每拍 = 60.0 / bpm
            // This is the cursor's beat within bar 1, 1-based, matching the note positions. An
            // onset of 5.0s at 60 bpm gives 5 + 1 = 6.0.
            val 光标拍 = (期望秒.getOrNull(光标) ?: 0.0) / 每拍 + 1.0
            // 判错时光标随节拍器闪烁
            val 错闪 = 跟练 && (判态.getOrNull(光标) ?: 0) == 2
            // While the cursor note is marked missed, the staff cursor shows only on even beat
            // counts, so it blinks with the metronome; otherwise it stays visible throughout
            // practice.
            val 亮 = 错闪 && 拍计数 % 2 == 0
            五线谱(
                谱, 1, 1, 150.dp, Modifier, if (跟练 && (!错闪 || 亮)) 1 else null, 光标拍.toFloat(), true, {},
                false, null, 谱json, 110, "G2"
            )

            Spacer(Modifier.height(8.dp))
            Text("读法", color = ThemeTextHint, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Column {
                // Puts six syllables per row.
                for (组 in 字s.chunked(6)) {
                    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                        for (s in 组) {
                            Box(
                                Modifier.padding(end = 6.dp).clip(RoundedCornerShape(8.dp))
                                    .background(Primary.copy(alpha = 0.16f))
                                    .padding(horizontal = 10.dp, vertical = 6.dp)
                            ) {
                                Text(s, color = PrimaryLight, fontSize = 14.sp)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("速度", color = ThemeTextSecondary, fontSize = 13.sp)
                Spacer(Modifier.width(8.dp))
                Text("$bpm", color = PrimaryLight, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(4.dp))
                Text("拍/分", color = ThemeTextHint, fontSize = 11.5.sp)
                Spacer(Modifier.weight(1f))
                // Steps of 10 are clamped to 40..160; because bpm keys both timing effects, a
                // change restarts whichever of them is running.
                小按钮2("-10", false, true) { bpm = (bpm - 10).coerceIn(40, 160) }
                Spacer(Modifier.width(6.dp))
                小按钮2("+10", false, true) { bpm = (bpm + 10).coerceIn(40, 160) }
            }
            Spacer(Modifier.height(10.dp))

            // Disabled while playing, so another press cannot restart the play-through.
            小按钮2(if (在放) "听着…" else "听一遍（参考节奏）", true, !在放) { 点击 = ArrayList(); 报告 = ""; 在放 = true }
            Spacer(Modifier.height(14.dp))
            Text("跟着节拍器，一个音点一下（点屏幕）", color = ThemeTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            for (组 in 音节组.indices.chunked(6)) {
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    for (i in 组) {
                        val 态 = 判态.getOrNull(i) ?: 0
                        val 是光标 = 跟练 && i == 光标
                        val 闪 = 是光标 && 态 == 2 && 拍计数 % 2 == 0
                        // A judged state takes precedence over the cursor highlight; a missed
                        // cursor note alternates between two reds as 拍计数 changes parity.
                        val 底色 = when {
                            态 == 1 -> Success.copy(alpha = 0.3f)
                            态 == 2 -> Error.copy(alpha = if (闪) 0.55f else 0.22f)
                            是光标 -> Primary.copy(alpha = 0.28f)
                            else -> ThemeCard
                        }
                        Box(
                            Modifier.padding(end = 6.dp).clip(RoundedCornerShape(8.dp))
                                .background(底色)
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text(
                                字s.getOrNull(i) ?: "·",
                                color = when {
                                    态 == 1 -> Success
                                    态 == 2 -> Error
                                    是光标 -> PrimaryLight
                                    else -> ThemeTextSecondary
                                },
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // 点击区：按下即记下时刻，交给判定协程
            val 跟练当期 = rememberUpdatedState(跟练)
            Box(
                Modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (跟练) Primary.copy(alpha = 0.18f) else ThemeCard)
                    .pointerInput(Unit) {
                        // pointerInput(Unit) keeps its first lambda, so the live practice flag is
                        // read through rememberUpdatedState; taps outside practice are not queued,
                        // and onPress records the stamp as soon as the finger touches down.
                        detectTapGestures(onPress = { if (跟练当期.value) 点队列.add(System.nanoTime()) })
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (跟练) "点！" else "先按下「跟着拍点」",
                    color = if (跟练) PrimaryLight else ThemeTextHint,
                    fontSize = if (跟练) 22.sp else 13.sp,
                    fontWeight = if (跟练) FontWeight.Bold else FontWeight.Normal
                )
            }
            Spacer(Modifier.height(10.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                小按钮2(if (跟练) "停" else "跟着拍点（判对错）", true, true) {
                    // Resets the same state as the keyed reset effect, because starting practice
                    // does not change 课序 or 练习序 and so would not trigger that effect.
                    if (!跟练) {
                        // 开始新一轮：光标归零、分数清、点击记录清
                        光标 = 0; 得分 = 0; 提示 = ""; 拍计数 = 0
                        判态.clear()
                        repeat(音节组.size) { 判态.add(0) }
                        // Clears taps left over from earlier rounds, so they are not judged
                        // against the first note.
                        synchronized(点队列) { 点队列.clear() }
                        在放 = false
                        跟练 = true
                    } else {
                        跟练 = false
                    }
                }
                Spacer(Modifier.width(10.dp))
                Text("对了 $得分 / ${音节组.size} ｜ 本机积分 $积分", color = ThemeTextPrimary, fontSize = 12.5.sp)
            }
            if (提示.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Prompts that contain "不对" use the warning colour; every other prompt, including
                // the count-in prompts, uses the success colour.
                Text(提示, color = if (提示.contains("不对")) Warning else Success, fontSize = 13.sp)
            }
            Spacer(Modifier.height(8.dp))
            Text("点错了不要紧：光标会卡在那一拍，跟着节拍器反复跳，点对了才往下走。", color = ThemeTextHint, fontSize = 11.sp)
            Spacer(Modifier.height(16.dp))
        }
    }
}

private fun 读节奏书(ctx: Context): List<JSONObject> = try {
    // Any failure, such as a missing asset, invalid JSON or an element that is not an object, is
    // logged and returns an empty list.
    val t = ctx.assets.open("节奏书/练习索引.json").bufferedReader().use { it.readText() }
    JSONArray(t).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
} catch (e: Exception) { Log.w("节奏跟读", "读不到节奏书索引", e); emptyList() }

private fun 点击偏移列表(raw: List<Long>, 期望: List<Double>): Triple<Double, Double, Int> {
    if (raw.isEmpty() || 期望.isEmpty()) return Triple(0.0, 0.0, 0)
    val t0 = raw[0].toDouble()
    val 偏 = mutableListOf<Double>()
    for (r in raw) {
        val e = (r - t0) / 1e9
        // 找最近的一个期望拍
        val 最近 = 期望.minByOrNull { abs(it - e) } ?: e
        偏.add((e - 最近) * 1000.0) // ms，有符号
    }
    // 以中位数为基准，去掉整体偏差
    val 校 = 偏.sorted()[偏.size / 2]
    val 去偏 = 偏.map { it - 校 }
    val 均 = 去偏.average()
    val 标准差 = sqrt(去偏.map { (it - 均) * (it - 均) }.average())
    return Triple(均, 标准差, raw.size)
}

private fun 音节(s: String): List<String> {
    // 按空格/全角空格切
    return s.split(" ", "\u3000").map { it.trim() }.filter { it.isNotEmpty() }
}

@Composable
private fun 小按钮2(字: String, 实: Boolean, 可用: Boolean, onClick: () -> Unit) {
    // The filled style applies only when the button is both solid and enabled; when disabled it
    // uses the card background and hint text and ignores clicks.
    Box(
        Modifier.clip(RoundedCornerShape(10.dp))
            .background(if (实 && 可用) Primary else ThemeCard)
            .clickable(enabled = 可用) { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        Text(字, color = if (!可用) ThemeTextHint else if (实) Color.White else ThemeTextSecondary, fontSize = 12.5.sp)
    }
}
