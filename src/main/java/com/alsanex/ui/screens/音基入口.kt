/*
 * Builds the music-theory self-study screen. A top-level composable keeps an integer page and
 * swaps between a menu and four practice pages: note-degree reading, metronome with tap-along,
 * pitch accuracy with a tuner, and ear training. Note-reading questions are drawn from a pool
 * built from a clef's register and a key signature, and answers are checked by pitch class against
 * a 17-button solfège table. Small top-level helpers advance or restart a 10-question round by
 * writing into MutableState holders that the page passes to them. The pitch page takes MIDI, cents
 * and confidence readings through 听调音 callbacks, and progress, best scores and points are read and
 * saved through 音基进度 and 音基积分.
 */
@file:JvmName("音基入口Kt")
package com.alsanex.ui.screens

import org.json.JSONArray
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.PrimaryLight as primaryLight
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.Success as success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeCard as themeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.delay
import org.json.JSONObject
import com.alsanex.ui.screens.MusicTheoryPoints.INSTANCE as 音基积分

/**
 * Hands the shared TunerMeterCanvas draw lambda to Canvas unchanged, so the icon's size and
 * placement come only from mod; the next two icons follow the same pattern with their own draw
 * lambdas.
 */
@Composable
fun 计划图标(mod: Modifier) {
    Canvas(mod, onDraw = TunerMeterCanvas)
}

@Composable
fun 认谱图标(mod: Modifier) {
    Canvas(mod, onDraw = TunerScaleCanvas)
}

@Composable
fun 调音图标(mod: Modifier) {
    Canvas(mod, onDraw = TunerDialCanvas)
}

// Draws a 4×4 dot grid; every other dot is highlighted with a halo.
@Composable
internal fun 节奏图标(mod: Modifier) {
    // The drawing scales with the canvas width only, so a non-square mod still uses width for both
    // the grid step and the dot radius.
    Canvas(mod, onDraw = {
        val dotColor = PrimaryLight.copy(alpha = 0.55f)
        val dotPrimary = Primary
        val step = size.width / 4f
        val r = size.width * 0.08f
        var gx = 0
        while (gx < 4) {
            var gy = 0
            while (gy < 4) {
                // Centres sit at step, 2·step, 3·step and 4·step; for example a width of 100 gives
                // centres at 25, 50, 75 and 100 on each axis.
                val cx = gx * step + step
                val cy = gy * step + step
                // An odd (gx + gy) gives a checkerboard, so 8 of the 16 dots get the primary
                // colour plus a translucent ring of radius 1.8·r drawn over them.
                if ((gx + gy) % 2 == 1) {
                    drawCircle(dotPrimary, r, center = Offset(cx, cy))
                    drawCircle(dotPrimary.copy(alpha = 0.3f), r * 1.8f, center = Offset(cx, cy))
                } else {
                    drawCircle(dotColor, r, center = Offset(cx, cy))
                }
                gy++
            }
            gx++
        }
    })
}

// A card is only clickable (and drawn in full colour) when onClick is given.
@Composable
private fun 板块卡(图: @Composable () -> Unit, 名: String, 说明: String, 右标: String, onClick: (() -> Unit)?) {
    val clickable = onClick != null
    // The clickable modifier is applied after the background and before the inner padding, so the
    // whole padded card responds to taps; the `!!` sits only in the branch where clickable is
    // true.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp)).background(ThemeCard)
            .let { if (clickable) it.clickable { onClick!!() } else it }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) { 图() }
        Spacer(modifier = Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A card without onClick dims its title and right label to the hint colour, while the
            // description keeps the secondary colour either way.
            Text(text = 名, color = if (clickable) ThemeTextPrimary else ThemeTextHint, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = 说明, color = ThemeTextSecondary, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = 右标, color = if (clickable) PrimaryLight else ThemeTextHint, fontSize = 12.sp)
    }
}

/**
 * 实 picks the filled primary style, but 可用 = false overrides it: a disabled button always gets the
 * faded card colour, hint text and no click handler.
 */
@Composable
private fun 小按钮(字: String, 实: Boolean, 可用: Boolean = true, onClick: () -> Unit) {
    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(when {
        !可用 -> ThemeCard.copy(alpha = 0.55f)
        实 -> Primary
        else -> ThemeCard
    }).let { if (可用) it.clickable { onClick() } else it }.padding(horizontal = 18.dp, vertical = 9.dp)) {
        Text(text = 字, color = when {
            !可用 -> ThemeTextHint
            实 -> Color.White
            else -> ThemeTextSecondary
        }, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
    }
}

// 节奏页：节拍器状态、速度与拍号设置、跟拍点击区和结果文字。
@Composable
private fun ColumnScope.节奏页(onExit: () -> Unit, onFollow: () -> Unit) {
    val context = LocalContext.current
    var bpm by remember { mutableStateOf(80) }
    var beatsPerBar by remember { mutableStateOf(4) }
    var running by remember { mutableStateOf(false) }
    var beat by remember { mutableStateOf(0) }      // 第几拍（1..beatsPerBar）
    var beatCount by remember { mutableStateOf(0L) }  // 累计拍点数
    // Holds System.nanoTime values for taps; settle and the reset button replace it with a new
    // list, while a tap appends to the existing one.
    var taps by remember { mutableStateOf(mutableListOf<Long>()) }  // 跟拍点击时刻（纳秒）
    var report by remember { mutableStateOf("") }

    // 节拍音：用系统 ToneGenerator。
    val tone = remember {
        // A single ToneGenerator at volume 80 on the music stream is kept for the life of this
        // page; the DisposableEffect below releases it, and runCatching swallows a failure during
        // release.
        ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    }
    DisposableEffect(Unit) {
        onDispose { runCatching { tone.release() } }
    }

    // 把跟拍时刻算出来，给一句话。不进报告，不打分——只给「稳不稳、晚不晚」。
    fun 节奏页Settle() {
        // Works on the tap times only and never reads the beat loop's clock, so it measures the
        // rhythm of the taps against the chosen tempo rather than their alignment with the sounded
        // beats.
        val ts = taps
        val interval = 60_000_000_000L / bpm  // ns
        // 跟拍间隔 vs 节拍间隔
        val gaps = (1 until ts.size).map { ts[it] - ts[it - 1] }
        val avg = gaps.sum().toDouble() / gaps.size
        // At 80 bpm the interval is 750,000,000 ns; a mean tap gap of 700 ms gives a ratio of
        // about 0.93, which falls inside 0.85..1.12 and counts as steady.
        val ratio = (avg / interval)  // 1 = 节拍准，<1 太急，>1 偏慢
        // 也算一个相对偏离，给两句口语
        val off = (ts.average() - ts.last()).toDouble() / interval + (ts.size - 1) / 2.0  // 太负=早，太正=晚（相对最后一次打）
        // Only a steady ratio looks at off; an absolute value of one beat or less chooses the
        // first message, and anything larger chooses the second.
        val msg = when {
            ratio in 0.85..1.12 -> {
                if (off.abs() <= 1) "稳着呢。整体基本踩节拍，早晚在一拍之内。"
                else "稳得住，就是整体也偏一拍——下次目标是把重心落到拍子上，不是快一点。"
            }
            ratio < 0.85 -> "整体偏急一点，全程靠前拍子。不是快了一拍，是没踩准，每次抬早一点或听慢点。"
            else -> "整体偏慢一点，全程靠后拍子。拍子放早一点再点。"
        }
        report = msg
        // Keeping the last three taps means the next tap makes four again and settles at once, so
        // after the fourth tap every tap refreshes the report.
        taps = taps.takeLast(3).toMutableList()  // 留最后三个算下次起点
    }

    // 节拍循环。一拍一拍敲，只写 beat / beatCount。
    // 用累计目标时间保持稳拍（next 累加）。
    LaunchedEffect(running, bpm, beatsPerBar) {
        // The effect is keyed on running, bpm and beatsPerBar, so changing the tempo or the metre
        // cancels the loop and starts a new one whose first beat sounds immediately, because next
        // begins at the current time.
        if (!running) return@LaunchedEffect
        val interval = 60_000_000_000L / bpm  // 每拍 ns
        var next = System.nanoTime()
        while (running) {
            val now = System.nanoTime()
            if (now >= next) {
                // beat cycles through 1..beatsPerBar: with 3 beats it goes 0→1, 1→2, 2→3, 3→1, so
                // resetting it to 0 makes the next tick the first beat of a bar.
                beat = beat % beatsPerBar + 1
                beatCount++
                runCatching {
                    // Beat 1 gets a different tone type from the other beats, and both sound for
                    // 60 ms; runCatching keeps a failing startTone from ending the loop.
                    val tone0 = if (beat == 1) 93 else 44
                    tone.startTone(tone0, 60)
                }
                next += interval
                if (next < now) next = now + interval   // 跟不上就校准，免得一下子补拍
            } else {
                // Between beats the loop suspends for 2 ms at a time and then checks the clock
                // again, instead of sleeping for a whole interval.
                delay(2)
            }
        }
    }

    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = "节拍器", color = themeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "速度", color = themeTextSecondary, fontSize = 13.sp)
            Spacer(modifier = Modifier.width(10.dp))
            // BPM 显示
            Text(
                text = bpm.toString(),
                color = primaryLight,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "拍/分",
                color = themeTextHint,
                fontSize = 12.sp,
            )

            Spacer(modifier = Modifier.weight(1f))

            for (d in listOf(-10, -5, 5, 10)) {
                // Each step is clamped to 40..208, so the −10 button at 45 gives 40, not 35.
                小按钮(if (d > 0) "+$d" else d.toString(), 实 = false, onClick = { bpm = (bpm + d).coerceIn(40, 208) })
                Spacer(modifier = Modifier.width(6.dp))
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "每小节", color = themeTextSecondary, fontSize = 13.sp)
            Spacer(modifier = Modifier.width(8.dp))
            for (n in listOf(2, 3, 4, 6)) {
                val sel = (n == beatsPerBar)
                // Choosing a metre resets beat to 0 so the next tick starts a fresh bar;
                // beatsPerBar is an effect key, so the beat loop also restarts.
                Box(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (sel) primary.copy(alpha = 0.22f) else themeCard)
                        .clickable { beatsPerBar = n; beat = 0 }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Text(text = n.toString() + " 拍", color = if (sel) primaryLight else themeTextSecondary, fontSize = 12.5.sp)
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            // 启停
            小按钮(if (running) "停" else "开始", 实 = true, onClick = {
                running = !running
                if (running) {
                    // Starting clears beat and beatCount so the first tick lights beat 1; stopping
                    // leaves both as they are, and the lights go dark because lit also requires
                    // running.
                    beat = 0
                    beatCount = 0L
                }
            })
        }

        // 拍灯
        Spacer(modifier = Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (i in 1..beatsPerBar) {
                // Only the current beat is lit: beat 1 gets the solid primary colour and the
                // others the lighter one.
                val lit = running && beat == i
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (lit && i == 1) primary else if (lit) primaryLight else themeCard),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = i.toString(), color = if (lit) Color.White else themeTextHint, fontSize = 13.sp)
                }
            }
        }

        // 节奏跟打（点节奏）
        Spacer(modifier = Modifier.height(18.dp))
        Text(
            text = "跟拍点击",
            color = themeTextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "开着节拍器，跟着拍子点下面这个大方块。点 8 下以上给我看结果 —— 只看你稳不稳，不打分。",
            color = themeTextSecondary,
            fontSize = 12.sp,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(110.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (running) primary.copy(alpha = 0.18f) else themeCard)
                .clickable(enabled = running) {
                    // Taps are accepted only while the metronome runs, and from the fourth tap
                    // onward each tap settles and rewrites the report.
                    taps.add(System.nanoTime())
                    if (taps.size >= 4) {
                        节奏页Settle()
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (running) "点这里（已点 ${taps.size} 下）" else "先开节拍器",
                color = if (running) primaryLight else themeTextHint,
                fontSize = 15.sp,
            )
        }
        if (report.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = report,
                color = success,
                fontSize = 13.sp,
            )
        }

        // 跟读 / 重新计数 / 返回
        Spacer(modifier = Modifier.height(10.dp))
        Row {
            小按钮("节奏型跟读（跟书）", 实 = true, onClick = { onFollow() })
            Spacer(modifier = Modifier.width(10.dp))
            // Clears the taps and the report but leaves the metronome running.
            小按钮("重新计数", 实 = false, onClick = { taps = mutableListOf(); report = "" })
            Spacer(modifier = Modifier.width(10.dp))
            // running is set to false before onExit, which also ends the beat loop's while
            // condition.
            小按钮("回音基首页", 实 = false, onClick = { running = false; onExit() })
        }
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = "这一页不判分、不进报告：它只告诉你「比拍子早还是晚、稳不稳」。",
            color = themeTextHint,
            fontSize = 11.sp,
        )
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Absolute value used for off: negative inputs flip sign, while zero and positive values pass
 * through unchanged.
 */
private fun Double.abs() = if (this < 0) -this else this

@Composable
private fun ColumnScope.认音级页(on退出: () -> Unit, on序列练习: () -> Unit = {}) {
    val ctx = LocalContext.current
    // The current instrument and its default clef code are read on every composition; the
    // remembered clef below only uses them on first composition.
    val 本器 = 学生乐器.读(ctx)
    val 本谱号 = 学生乐器.谱号_of(本器)
    // 换了乐器就按乐器的默认谱号，否则沿用上次存下的谱号
    val 谱号 = remember {
        mutableStateOf(
            if (音基进度.读谱号乐器(ctx) != 本器) {
                // When no entry in 三种谱号 has the instrument's clef code, the first entry is used.
                三种谱号.firstOrNull { it.clef == 本谱号 } ?: 三种谱号[0]
            } else {
                音基进度.读谱号(ctx)
            }
        )
    }
    val 题号 = remember { mutableStateOf(0) }
    val 调号 = remember { mutableStateOf("C") }
    // A key name missing from 调号表 maps to 0, the signature of C.
    val 调号值 = 调号表.firstOrNull { it.first == 调号.value }?.second ?: 0
    // The pool is rebuilt whenever the clef or the key changes. 目标 is remembered only once, so
    // after a change it is 重开一轮 that draws a target from the new pool.
    val 池 = remember(谱号.value, 调号值) { 出题池(谱号.value, 调号值) }
    // Draws the first target with a random index; 出题池 gives one target for each MIDI number in the
    // register, so the pool has as many entries as the register has notes.
    val 目标 = remember { mutableStateOf(池[Random.nextInt(池.size)]) }
    val 对数 = remember { mutableStateOf(0) }
    val 已答 = remember { mutableStateOf(false) }
    val 对否 = remember { mutableStateOf(false) }
    // −1 means no button has been pressed for this question.
    val 被选 = remember { mutableStateOf(-1) }
    val 锁定 = remember { mutableStateOf(false) }
    val 完 = remember { mutableStateOf(false) }
    // Recomputed whenever the clef, the target or the key changes; the second value is the note
    // JSON passed to 五线谱 as its label.
    val (谱面, 标签) = remember(谱号.value, 目标.value, 调号值) {
        认音级谱(谱号.value, 目标.value, 调号值)
    }

    // 答完后停一会儿再出下一题，答错停得更久
    LaunchedEffect(锁定.value, 对否.value) {
        // Keyed on both flags, so the wait starts once 锁定 turns true. Clearing 锁定 early, as 重开一轮
        // does, restarts this effect, which then does nothing and cancels the pending advance.
        if (锁定.value) {
            delay(if (对否.value) 700L else 1500L)
            下一题(池, 目标, 已答, 对否, 被选, 锁定, 题号, 完)
        }
    }
    // 一轮做完：记最好成绩并加积分
    LaunchedEffect(完.value) {
        // The raw correct count from 0 to 10 is handed to both calls, so a round with 7 right adds
        // 7 points.
        if (完.value) {
            音基进度.存最好(ctx, 谱号.value.名, 对数.value)
            音基积分.加(ctx, 对数.value)
        }
    }

    Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clef choice is disabled on the result screen. Picking a clef saves it together with
            // the current instrument, so the check at the top keeps this clef until the instrument
            // changes.
            谱号按钮组(谱号.value, !完.value) { 新 ->
                谱号.value = 新
                音基进度.存谱号(ctx, 新.名)
                音基进度.存谱号乐器(ctx, 本器)
                重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("调号", color = ThemeTextHint, fontSize = 12.sp)
            Spacer(Modifier.width(6.dp))
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                for ((名, _) in 调号表) {
                    val 选中 = 名 == 调号.value
                    Box(
                        Modifier
                            .padding(end = 5.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (选中) Primary.copy(alpha = 0.22f) else ThemeCard)
                            .clickable(enabled = !完.value) {
                                // Key chips are disabled after the round ends; choosing one
                                // restarts the round with a target drawn from the pool for the new
                                // key.
                                调号.value = 名
                                重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
                            }
                            .padding(horizontal = 9.dp, vertical = 4.dp)
                    ) {
                        Text(
                            "1=$名",
                            color = if (选中) PrimaryLight else ThemeTextSecondary,
                            fontSize = 11.5.sp
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // 完 switches the page from the question prompt to the score and the replay and exit
        // buttons; the staff stays visible either way.
        if (完.value) {
            Text(
                "对了 ${对数.value}/10",
                color = ThemeTextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (对数.value == 10) "全对。这一级你已经稳了。"
                else if (对数.value >= 8) "不错，再走一轮把错的捞回来。"
                else "慢一点没关系：先认准这一条线，再往上/往下数。",
                color = ThemeTextSecondary,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(14.dp))
            Row {
                小按钮("再来一轮", true) {
                    重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
                }
                Spacer(Modifier.width(10.dp))
                小按钮("回音基首页", false) { on退出() }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("这是第几级？", color = ThemeTextSecondary, fontSize = 14.sp)
                Spacer(Modifier.width(8.dp))
                Text("第 ${题号.value + 1}/10 题", color = ThemeTextHint, fontSize = 11.5.sp)
            }
        }
        Spacer(Modifier.height(8.dp))
        五线谱(
            谱面, 1, 1, 170.dp, Modifier,
            if (已答.value) 1 else null,
            1.0f, true, { }, false, null, 标签, 120, 谱号.value.clef
        )
        Spacer(Modifier.height(10.dp))
        if (!完.value) {
            // Wraps into 0..11 so that a negative value would still give a pitch class; MIDI 61
            // gives 1.
            val 目标音 = ((目标.value.midi % 12) + 12) % 12
            // 三行唱名按钮：第一行 7 个，后两行各 5 个
            for ((起, 个数) in listOf(0 to 7, 7 to 5, 12 to 5)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Index ranges 0–6, 7–11 and 12–16 are the naturals, sharps and flats of
                    // 认谱17唱名; a sharp and its flat twin share a semitone, so ♯do and ♭re are both
                    // right for pitch class 1.
                    for (i in 起 until 起 + 个数) {
                        // After an answer, every button on the target's pitch class turns green,
                        // which is two buttons for a black-key pitch.
                        val 是答案 = 已答.value && 认谱17半音[i] == 目标音
                        // 0 普通，1 正确答案，2 选错的那个
                        val 状态 = if (已答.value) {
                            if (是答案) {
                                1
                            } else if (锁定.value && !对否.value && 被选.value == i) {
                                2
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                        // Buttons take input only while the question is unlocked.
                        唱名按钮(认谱17唱名[i], !锁定.value, 状态) {
                            答(完, 锁定, 已答, 被选, 目标, 对否, 对数, 谱号, i)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
        if (已答.value) {
            // Picks the accidental sign from the target's spelling: −1 gives a flat, 1 a sharp,
            // and anything else a natural.
            val 变号 = when (目标.value.变) {
                -1 -> "♭"
                1 -> "♯"
                else -> "♮"
            }
            // A right answer states the name and spelling; a wrong one also names the accidental
            // sign printed on the staff.
            val 说明 = if (对否.value) {
                "对了，就是 " + 目标.value.名字 + "（" + 目标.value.音名 + "）。"
            } else {
                "这是 " + 目标.value.名字 + "（谱上印的是 " + 变号 + "，" + 目标.value.音名 + "）。"
            }
            Text(说明, color = if (对否.value) Success else Warning, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(12.dp))
        // 可用 = false gives the faded style and no click handler, so the empty lambda never runs.
        小按钮("按书的序列练（开发中）", false, false) { }
        Spacer(Modifier.height(4.dp))
        Text("「按书的序列练」还在开发中，暂时不能点。", color = ThemeTextHint, fontSize = 11.sp)
        Spacer(Modifier.height(12.dp))
        Text(
            "练伴教材 · 认音级 第 " + 音基进度.级() + " 级 · " + 谱号.value.名 + "谱",
            color = ThemeTextHint,
            fontSize = 11.sp
        )
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun ColumnScope.音基菜单(
    on认谱: () -> Unit,
    on节奏: () -> Unit,
    on音准: () -> Unit,
    on听音: () -> Unit = {},
) {
    val context = LocalContext.current
    // The clef is read once when the menu is first composed; best is keyed on it and shows that
    // clef's stored score.
    val clef = remember { 音基进度.读谱号(context) }
    val best = remember(clef) { 音基进度.读最好(context, clef.名) }
    var summary by remember { mutableStateOf("新") }

    // Loads the listening summary of the last seven days; keeps "新" when it cannot be read.
    LaunchedEffect(Unit) {
        // optInt returns 0 for a missing key. For example 题数 20, 对 15 and 轮次 2 give "近7天 2 轮 · 对
        // 15/20", while a total of 0 keeps "新".
        val stats: JSONObject = runCatching { 听音上报.统计(context) }.getOrNull() ?: return@LaunchedEffect
        val total = stats.optInt("题数")
        val correct = stats.optInt("对")
        summary = if (total > 0) "近7天 ${stats.optInt("轮次")} 轮 · 对 $correct/$total" else "新"
    }

    Column(
        modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(4.dp))
        Text(
            "积分 ${音基积分.读(context)}",
            color = PrimaryLight,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(6.dp))
        // A negative best means no stored score, and the card then shows the current level
        // instead.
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
 * Pool in the key of C: it delegates to the two-argument version with a signature count of 0.
 */
private fun 出题池(clef: 谱号项): List<认音目标> = 出题池(clef, 0)

// True when more of the seven scale degrees are flattened than sharpened.
private fun 将降(semitones: IntArray): Boolean {
    // Only the first seven entries are read. With 调内变 output a signature holds only sharps or only
    // flats, so the result is true exactly for negative counts.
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

/**
 * Order in which sharps are added, as scale-degree indices (0 = C … 6 = B); 调内变 marks the first n
 * of them.
 */
private val 升序 = listOf(3,0,4,1,5,2,6) // F C G D A E B
/**
 * Order in which flats are added, as scale-degree indices; 调内变 marks the first n of them.
 */
private val 降序 = listOf(6,2,5,1,4,0,3) // B E A D G C F

// 换下一题：尽量避开与当前相同的目标（最多重抽 30 次），满 10 题后标记完成
private fun 下一题(
    题目列表: List<认音目标>,
    目标: MutableState<认音目标>,
    已作答: MutableState<Boolean>,
    已揭晓: MutableState<Boolean>,
    选中项: MutableState<Int>,
    已提示: MutableState<Boolean>,
    题号: MutableState<Int>,
    已完成: MutableState<Boolean>
) {
    // The new target is drawn from the list passed in, which 认音级页 keeps in step with the current
    // clef and key.
    var 候选 = 题目列表[Random.nextInt(题目列表.size)]
    var 重抽次数 = 0
    // With a one-note pool the loop gives up after 30 redraws and repeats the target; with larger
    // pools a repeat is only possible if all 30 redraws hit it.
    while (候选 == 目标.value && 重抽次数 < 30) {
        候选 = 题目列表[Random.nextInt(题目列表.size)]
        重抽次数++
    }
    目标.value = 候选
    已作答.value = false
    已揭晓.value = false
    选中项.value = -1
    已提示.value = false
    // 题号 stops at 9: the tenth call sets 完 instead, so the counter never shows more than 10/10.
    // The target is still replaced on that call, before the result screen appears.
    if (题号.value + 1 >= 10) {
        已完成.value = true
    } else {
        题号.value = 题号.value + 1
    }
}

// 调号内各音级的升降：正数为升号个数，负数为降号个数
private fun 调内变(升降数: Int): IntArray {
    val 变化 = IntArray(7)
    if (升降数 > 0) {
        // For example 2 sharps mark indices 3 and 0 (F and C) as +1; counts above 7 are capped at
        // 7.
        for (i in 0 until minOf(升降数, 7)) {
            变化[升序[i]] = 1
        }
    }
    if (升降数 < 0) {
        // For example −3 marks indices 6, 2 and 5 (B, E and A) as −1.
        for (i in 0 until minOf(-升降数, 7)) {
            变化[降序[i]] = -1
        }
    }
    return 变化
}

/**
 * Sharp names with octave midi/12 − 1, so 60 gives C4 and 69 gives A4; the pitch class is wrapped
 * into range for negative values.
 */
private fun 音名Of(midi:Int): String {
    val names = listOf("C","C#","D","D#","E","F","F#","G","G#","A","A#","B")
    val n = names[(midi%12+12)%12]
    val o = midi/12 - 1
    return "$n$o"
}

/**
 * Fixed MIDI triples for each sound-production mode; any mode not listed gets 60, 64 and 67.
 */
private fun 题池(mode: String): List<Int> = when(mode){
    "唱"->listOf(60,64,67); "弹"->listOf(60,67,72); "吹"->listOf(67,72,74); "拉"->listOf(62,69,74); else->listOf(60,64,67)
}

/**
 * 认音目标：MIDI 音高、基本音级（0=C … 6=B）与升降（-1 降、1 升、其余为还原）。
 */
private data class 认音目标(val midi: Int, val 基: Int, val 变: Int) {
    /**
     * Puts 降 or 升 in front of the movable-do syllable, so 基 3 with 变 1 gives 升fa.
     */
    val 名字: String get() { val n = 唱名[基]; return when (变) { -1 -> "降$n"; 1 -> "升$n"; else -> n } }
    /**
     * Spells letter, accidental and octave from midi: (61, 0, 1) gives C#4 and (61, 1, −1) gives
     * Db4.
     */
    val 音名: String
        get() = listOf("C","D","E","F","G","A","B")[基] + when (变) { -1 -> "b"; 1 -> "#"; else -> "" } + (midi / 12 - 1)
}

private const val 每轮题数 = 10
/**
 * Page numbers match the literals 0–4 used by the when in 音基入口Screen and by its menu lambdas.
 */
private const val 页菜单 = 0
private const val 页认音级 = 1
private const val 页节奏 = 2
private const val 页音准 = 3
private const val 页听音 = 4

/**
 * Entries are matched by their clef field against the instrument's clef code in 认音级页; their 名 is
 * also the key for stored clef choices and best scores.
 */
internal val 三种谱号 = listOf(
    谱号项("高音", "G2", 60),
    谱号项("低音", "F4", 48),
    谱号项("中音", "C3", 60),
)

/** 首调唱名，固定顺序 */
internal val 唱名 = listOf("do", "re", "mi", "fa", "sol", "la", "si")
/** 自然音阶对应的半音数 */
private val 音阶半音 = listOf(0, 2, 4, 5, 7, 9, 11)
/** 扩展唱名：7 个自然唱名、5 个升号唱名、5 个降号唱名，共 17 个 */
private val 认谱17唱名 = listOf(
    "do", "re", "mi", "fa", "sol", "la", "si",
    "♯do", "♯re", "♯fa", "♯sol", "♯la",
    "♭re", "♭mi", "♭sol", "♭la", "♭si",
)
/**
 * Runs parallel to 认谱17唱名 by index; the sharp and flat groups repeat the same five semitones,
 * which is why answers are compared by pitch class only.
 */
private val 认谱17半音 = listOf(
    0, 2, 4, 5, 7, 9, 11,
    1, 3, 6, 8, 10,
    1, 3, 6, 8, 10,
)
/** 常用调 → 调号符数（正=升，负=降） */
private val 调号表 = listOf(
    "C" to 0, "G" to 1, "D" to 2, "A" to 3, "E" to 4,
    "F" to -1, "Bb" to -2, "Eb" to -3,
)

/**
 * Order of the mode chips on the pitch page; 族做法 has a tip for each of the first four modes, and
 * the last gets its default branch.
 */
private val 发声方式 = listOf("吹", "拉", "弹", "唱", "击")

@Composable
private fun 偏差条(音分: Double?) {
    val 半宽 = 50.0
    // Draws a ±50-cent scale with a green band at ±10 cents. For a width of 300 the centre is at
    // 150 and the band spans 120..180.
    Canvas(Modifier.fillMaxWidth().height(26.dp)) {
        val 宽 = size.width
        val 高 = size.height
        val 中 = 宽 / 2f
        val 刻度 = 10.0 / 半宽

        drawLine(
            ThemeTextHint, Offset(0f, 高 * 0.62f), Offset(宽, 高 * 0.62f), strokeWidth = 1.5f,
        )
        // The band's half-width is 10/50 of the half-width of the bar, that is 30 px when the
        // centre is at 150.
        val 偏移 = (刻度 * 中).toFloat()
        drawRect(
            Success.copy(alpha = 0.28f),
            Offset(中 - 偏移, 高 * 0.62f - 5f), Size(偏移 * 2f, 10f),
        )
        drawLine(
            Primary, Offset(中, 高 * 0.3f), Offset(中, 高 * 0.94f), strokeWidth = 2f,
        )
        // With a null reading only the baseline, the band and the centre line are drawn.
        val v = 音分 ?: return@Canvas
        // Readings beyond ±50 cents are clamped to the edges; with the centre at 150, +25 cents
        // puts the needle at 150 + 0.5·150 = 225.
        val 位置 = 中 + ((v / 半宽).coerceIn(-1.0, 1.0) * 中).toFloat()
        // The needle is green within ±10 cents and the warning colour outside it, matching the
        // band.
        val 颜色 = if (abs(v) <= 10) Success else Warning
        drawLine(颜色, Offset(位置, 高 * 0.18f), Offset(位置, 高 * 0.92f), strokeWidth = 3f)
        drawCircle(颜色, radius = 4.5f, center = Offset(位置, 高 * 0.18f))
    }
}

/**
 * Spells every MIDI number in the clef's register exactly once. In-key pitches take the degree
 * whose adjusted semitone matches; out-of-key pitches become a natural if the signature altered
 * that degree, otherwise a sharp or a flat.
 */
private fun 出题池(谱号: 谱号项, 调号: Int): List<认音目标> {
    val (low, high) = 音区(谱号)
    val 变 = 调内变(调号)
    val 内 = 调内pc(调号)
    val 自然 = 音阶半音
    val 表 = mutableListOf<认音目标>()
    // The two accidental offsets together reach every pitch class, so each MIDI number adds
    // exactly one target: 53..95 gives 43 targets.
    for (m in low..high) {
        val pc = m.mod(12)
        if (pc in 内) {
            // 调内音：找加上调号变化后落在该半音上的音级
            val ni = 自然.indices.firstOrNull { (自然[it] + 变[it]).mod(12) == pc } ?: -1
            if (ni >= 0) 表.add(认音目标(m, ni, 变[ni]))
        } else {
            // 调外音：先找被调号改变过、此处须还原的自然音级
            val named = 自然.indices.firstOrNull { 变[it] != 0 && 自然[it] == pc }
            if (named != null) {
                表.add(认音目标(m, named, 0))
            } else {
                // 否则按调号方向依次试升号、降号
                val 偏好升 = if (调号 >= 0) 1 else -1
                // Sharp first in sharp keys and in C, flat first in flat keys: MIDI 61 becomes ♯do
                // (0, +1) in C but ♭re (1, −1) in F.
                val 候选 = if (将降(变)) listOf(-1, 1) else listOf(偏好升, -偏好升)
                再试@ for (d in 候选) {
                    val 级 = 自然.indices.firstOrNull { (自然[it] + d).mod(12) == pc }
                    if (级 != null) { 表.add(认音目标(m, 级, d)); break@再试 }
                }
            }
        }
    }
    return 表
}

/**
 * Builds a chromatic pool that holds both spellings of every black-key pitch, so pitch class 1
 * appears twice, as ♯do and ♭re.
 */
private fun 出题池旧(谱号: 谱号项): List<认音目标> {
    val (low, high) = 音区(谱号)
    val 表 = mutableListOf<认音目标>()
    for (m in low..high) {
        when (m.mod(12)) {
            0 -> 表.add(认音目标(m, 0, 0)) // C→自然do
            1 -> { 表 += 认音目标(m, 0, 1); 表 += 认音目标(m, 1, -1) } // ♯do / ♭re
            2 -> 表.add(认音目标(m, 1, 0)) // re
            3 -> { 表 += 认音目标(m, 1, 1); 表 += 认音目标(m, 2, -1) } // ♯re / ♭mi
            4 -> 表.add(认音目标(m, 2, 0)) // mi
            5 -> 表.add(认音目标(m, 3, 0)) // fa
            6 -> { 表 += 认音目标(m, 3, 1); 表 += 认音目标(m, 4, -1) } // ♯fa / ♭sol
            7 -> 表.add(认音目标(m, 4, 0)) // sol
            8 -> { 表 += 认音目标(m, 4, 1); 表 += 认音目标(m, 5, -1) } // ♯sol / ♭la
            9 -> 表.add(认音目标(m, 5, 0)) // la
            10 -> { 表 += 认音目标(m, 5, 1); 表 += 认音目标(m, 6, -1) } // ♯la / ♭si
            11 -> 表.add(认音目标(m, 6, 0)) // si
        }
    }
    return 表
}

@Composable
private fun RowScope.唱名按钮(字: String, 可用: Boolean, 标记: Int, on点: () -> Unit) {
    // 标记 1 tints the button green and 2 red, and any other value leaves it plain; with 可用 false
    // the button keeps its colours but has no click handler.
    val 底 = when (标记) {
        1 -> Success.copy(alpha = 0.22f)
        2 -> Error.copy(alpha = 0.2f)
        else -> ThemeCard
    }
    val 字色 = when (标记) {
        1 -> Success
        2 -> Error
        else -> ThemeTextPrimary
    }
    val 近 = Modifier
        .weight(1f)
        .clip(RoundedCornerShape(16.dp))
        .background(底)
        .let { if (可用) it.clickable(onClick = on点) else it }
        .padding(vertical = 14.dp)
    Box(近, contentAlignment = Alignment.Center) {
        Text(字, color = 字色, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Rates the tapped timestamps (nanoseconds) against the beat grid of the chosen tempo.
private fun 节奏页结算(taps: MutableState<List<Long>>, result: MutableState<String>, bpm: MutableState<Int>) {
    // Fewer than four taps only sets a message and returns, leaving any earlier numbers out of the
    // result.
    if (taps.value.size < 4) {
        result.value = "\u81f3\u5c11\u70b9 4 \u4e0b\u624d\u770b\u5f97\u51fa\u6765\u3002"
        return
    }
    // Nanoseconds per beat
    val beatNanos = 6E10 / bpm.value
    // Offset of each tap from its nearest beat, in milliseconds
    val offsetsMs = taps.value.map { tap ->
        val beats = Math.round((tap - taps.value[0]) / beatNanos).toDouble()
        (tap - taps.value[0] - beats * beatNanos) / 1e6
    }
    // For an even count this takes the upper median: with 4 offsets it is index 2 of the sorted
    // list.
    val median = offsetsMs.sorted()[offsetsMs.size / 2]
    // Subtracting the median centres the offsets on the typical tap, so the mean and spread below
    // are measured from it rather than from the first tap.
    val centered = offsetsMs.map { it - median }
    val mean = centered.average()
    // Population standard deviation of the centred offsets, in ms.
    val spread = Math.sqrt(centered.map { val d = it - mean; d * d }.average())
    // A mean within ±20 ms picks one verdict; otherwise the sign picks early for negative and late
    // for positive.
    val verdict = if (Math.abs(mean) <= 20.0) "\u6574\u4f53\u5f88\u51c6"
    else if (mean < 0.0) "\u6574\u4f53\u504f\u65e9" else "\u6574\u4f53\u504f\u665a"
    // %+.0f always prints a sign for the mean; the spread is printed as a ± figure rounded to
    // whole ms.
    result.value = "\u70b9\u4e86 %d \u4e0b\uff5c\u5e73\u5747 %+.0f \u6beb\u79d2\uff08%s\uff09\uff5c\u6563\u5e03 \u00b1%.0f \u6beb\u79d2"
        .format(taps.value.size, mean, verdict, spread)
    val logLine = "\u8ddf\u62cd %d \u4e0b \u5e73\u5747 %+.1f \u6563\u5e03 %.1f \u6beb\u79d2"
        .format(taps.value.size, mean, spread)
    // Writes the same figures, to one decimal place, to the log.
    Log.i("\u97f3\u57fa\u8282\u594f", logLine)
}

// Builds a one-note score for the given pitch target together with its note JSON.
private fun 认音级谱(clef: 谱号项, pitch: 认音目标, bpm: Int): Pair<谱面, String> {
    // A single 4/4 bar holding one note of the target, labelled with the clef's name.
    val score = 谱面(
        "\u8ba4\u97f3\u7ea7 \u00b7 ${clef.名}\u8c31", "4/4", 4, 0, bpm,
        listOf(谱小节(1, listOf(谱音(pitch.名字, pitch.midi, 1.0f, 1.0f))))
    )
    // The note JSON carries alter and noteName only for an accidental: (61, 1, −1) adds alter −1
    // and noteName Db4.
    val json = if (pitch.变 == 0) {
        "[{\"midi\":${pitch.midi},\"duration\":\"q\",\"bar\":1,\"beat\":1}]"
    } else {
        "[{\"midi\":${pitch.midi},\"duration\":\"q\",\"bar\":1,\"beat\":1,\"alter\":${pitch.变},\"noteName\":\"${pitch.音名}\"}]"
    }
    return Pair(score, json)
}

@Composable
private fun ColumnScope.音准页(on退出: () -> Unit, 只调音器: Boolean = false) {
    val ctx = LocalContext.current

    // ======== 麦克风权限 ========
    var 有权限 by remember {
        // The permission is checked once on first composition; after that only the launcher
        // callback updates it.
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    // Records the user's answer; the start buttons launch this when the permission is missing, and
    // the user presses again once it is granted.
    val 申请权限 = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        有权限 = granted
    }

    // 基准音 A4 = 440 Hz
    val 基准 = remember { 440.0 }

    // 当前乐器：先用兜底清单，拉到完整清单后再替换
    val 乐器名 = 学生乐器.读(ctx)
    // Starts from the fallback list so the page has an instrument before 拉清单 returns. A failing
    // fetch keeps the fallback entry, and a name found in neither list leaves null.
    var 乐器 by remember {
        mutableStateOf(学生乐器.兜底清单.firstOrNull { it.名 == 乐器名 })
    }
    LaunchedEffect(乐器名) {
        runCatching {
            val 清单 = 学生乐器.拉清单(ctx)
            清单.firstOrNull { it.名 == 乐器名 }?.let { 乐器 = it }
        }
    }
    // A null transposition shows a warning below and is treated as 0 by the listeners.
    val 移调 = 移调_of(乐器)

    // 发声方式：存过且是同一件乐器就沿用，否则用该乐器的默认方式
    var 方式 by remember {
        mutableStateOf(
            run {
                val 当前乐器 = 学生乐器.读(ctx)
                val 存的方式 = 音基进度.读方式(ctx)
                val 存的乐器 = 音基进度.读方式乐器(ctx)
                // An empty saved mode also falls back to the instrument's default mode.
                if (存的方式.isNotEmpty() && 存的乐器 == 当前乐器) 存的方式 else 学生乐器.默认方式_of(当前乐器)
            }
        )
    }
    // Bowed mode uses string positions and falls back to register bands when there are none;
    // singing uses voice bands; every other mode uses register bands.
    val 档们 = remember(乐器, 方式) {
        when (方式) {
            "拉" -> 弦位档们(乐器).ifEmpty { 音区档们(乐器) }
            "唱" -> 唱档们()
            else -> 音区档们(乐器)
        }
    }

    // ======== 调音器状态 ========
    var 听 by remember { mutableStateOf(false) }
    var 音名 by remember { mutableStateOf("—") }
    var 音分 by remember { mutableStateOf(0.0) }
    var 置信 by remember { mutableStateOf(0.0) }

    // ======== 练习状态 ========
    var 选档 by remember { mutableStateOf<String?>(null) }
    var 题号 by remember { mutableIntStateOf(0) }
    var 在练 by remember { mutableStateOf(false) }
    var 实时分 by remember { mutableStateOf<Double?>(null) }
    var 实时置信 by remember { mutableStateOf(0.0) }
    var 已毫秒 by remember { mutableStateOf(0L) }
    var 本轮准 by remember { mutableIntStateOf(0) }
    var 本轮答 by remember { mutableIntStateOf(0) }
    var 提示 by remember { mutableStateOf("") }
    var 听到音 by remember { mutableStateOf("") }
    var 积分 by remember { mutableIntStateOf(音基积分.读(ctx)) }
    var 达标起 by remember { mutableStateOf(0L) }

    // 出题池：选了档就只用该档，否则全部档合并去重；都为空时用 C E G
    val 池 = remember(档们, 选档) {
        // A selected band that is missing from 档们 falls back to merging all bands; distinct
        // removes notes shared by overlapping bands.
        val midi = (if (选档 != null) 档们.firstOrNull { it.档 == 选档 }?.midi else null)
            ?: 档们.flatMap { it.midi }
        if (midi.isEmpty()) listOf(60, 64, 67) else midi.distinct()
    }
    var 目标 by remember { mutableIntStateOf(0) }
    var 上次目标 by remember { mutableIntStateOf(-1) }

    // 池里随机出一个目标音，尽量别和上一题同一个音
    LaunchedEffect(题号, 池) {
        if (池.isEmpty()) return@LaunchedEffect
        var 候选 = 池[Random.nextInt(池.size)]
        var 重抽 = 0
        // The 池.size > 1 guard skips redrawing when the pool holds only one note, since a repeat
        // cannot be avoided then.
        while (池.size > 1 && 候选 == 上次目标 && 重抽 < 30) {
            候选 = 池[Random.nextInt(池.size)]
            重抽++
        }
        // The effect is keyed on 题号 and 池, so each new question or band change draws again; 上次目标
        // survives between draws and is what repeats are checked against.
        上次目标 = 候选
        目标 = 候选
    }
    // rememberUpdatedState lets the long-running listener callbacks read the current target and
    // transposition without restarting their effects.
    val 最新目标 by rememberUpdatedState(目标)
    val 最新移调 by rememberUpdatedState(移调)

    // 调音器：听的时候持续测音，停下后清空读数
    LaunchedEffect(听) {
        if (!听) return@LaunchedEffect
        try {
            // The transposition is added to the heard MIDI, so the display shows written pitch;
            // the last lambda returns the current 听 flag.
            听调音(基准, { midi, 分, 信 ->
                音名 = midi转音名(midi + (最新移调 ?: 0))
                音分 = 分
                置信 = 信
            }, { 听 })
        } finally {
            音名 = "—"
            音分 = 0.0
            置信 = 0.0
        }
    }

    // 练习：对准目标音并稳住 1.2 秒就加分、出下一题
    LaunchedEffect(在练) {
        if (!在练) return@LaunchedEffect
        try {
            听调音(基准, { midi, 分, 信 ->
                实时置信 = 信
                val 记谱 = midi + (最新移调 ?: 0)
                // A confidence of 0.5 or less counts as no reading and also restarts the hold
                // timer.
                if (信 <= 0.5) {
                    实时分 = null
                    达标起 = 0L
                } else if (记谱 == 最新目标) {
                    听到音 = ""
                    实时分 = 分
                    // More than 10 cents off resets the hold. Within 10 cents, the first frame
                    // records the time and the first later frame 1,200 ms or more after it scores;
                    // a single frame that drifts out starts the wait over.
                    if (abs(分) > 10.0) {
                        达标起 = 0L
                    } else if (达标起 == 0L) {
                        达标起 = System.currentTimeMillis()
                    } else if (在练 && System.currentTimeMillis() - 达标起 >= 1200L) {
                        本轮准++
                        本轮答++
                        积分++
                        音基积分.存(ctx, 积分)
                        提示 = "准了！+1 分"
                        实时分 = null
                        达标起 = 0L
                        题号++
                    }
                } else {
                    // A confident wrong note is shown by name but costs nothing, and the hold
                    // timer restarts.
                    听到音 = midi转音名(记谱)
                    实时分 = null
                    达标起 = 0L
                }
            }, { 在练 })
        } finally {
            实时分 = null
            实时置信 = 0.0
            达标起 = 0L
        }
    }

    // 每题计时，每 100 毫秒累加一次
    LaunchedEffect(在练, 题号) {
        if (!在练) return@LaunchedEffect
        // Restarts at 0 for each question because 题号 is a key. It adds 100 per 100 ms delay, so it
        // counts loop turns rather than reading a clock.
        已毫秒 = 0L
        while (在练) {
            已毫秒 += 100L
            delay(100L)
        }
    }

    Column(modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(8.dp))

        if (!只调音器) {
            Text("把这一个音奏准（或唱准）：准了就加分，没准不扣分", color = ThemeTextSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            // 发声方式选择
            Row {
                for (选项 in 发声方式) {
                    val 选中 = 选项 == 方式
                    Box(
                        Modifier
                            .padding(end = 6.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(if (选中) Accent.copy(alpha = 0.22f) else ThemeCard)
                            .clickable {
                                // Changing the mode saves it together with the current instrument,
                                // clears the band choice and returns to question 1.
                                方式 = 选项
                                音基进度.存方式(ctx, 选项)
                                音基进度.存方式乐器(ctx, 学生乐器.读(ctx))
                                选档 = null
                                题号 = 0
                            }
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(选项, color = if (选中) Accent else ThemeTextSecondary, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(族做法(方式), color = ThemeTextHint, fontSize = 11.5.sp)

            // 档位选择
            if (档们.size > 1) {
                // Band chips appear only when there is more than one band; 全部 stands for no band
                // chosen.
                Spacer(Modifier.height(8.dp))
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    val 全部 = 选档 == null
                    Box(
                        Modifier
                            .padding(end = 6.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(if (全部) Primary.copy(alpha = 0.22f) else ThemeCard)
                            .clickable {
                                选档 = null
                                题号 = 0
                            }
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text("全部", color = if (全部) PrimaryLight else ThemeTextSecondary, fontSize = 11.5.sp)
                    }
                    for (d in 档们) {
                        val 选中 = 选档 == d.档
                        Box(
                            Modifier
                                .padding(end = 6.dp)
                                .clip(RoundedCornerShape(9.dp))
                                .background(if (选中) Primary.copy(alpha = 0.22f) else ThemeCard)
                                .clickable {
                                    选档 = d.档
                                    题号 = 0
                                }
                                .padding(horizontal = 10.dp, vertical = 5.dp)
                        ) {
                            Text(d.档, color = if (选中) PrimaryLight else ThemeTextSecondary, fontSize = 11.5.sp)
                        }
                    }
                }
            }

            // A null transposition gets a warning that actual pitch is shown; a non-zero one gets
            // a note that targets and checks use written pitch; 0 shows neither.
            if (移调 == null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "（这件乐器的移调还没登记 ⇒ 按实际音高显示，见总待办 0n）",
                    color = Warning,
                    fontSize = 11.sp
                )
            } else if (移调 != 0) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "（移调乐器：目标音与判定都按**记谱音**，也就是你谱上那个音）".replace("**", ""),
                    color = ThemeTextHint,
                    fontSize = 11.sp
                )
            }

            // 题目卡：第几题 + 五线谱上的目标音
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(Primary.copy(alpha = 0.16f))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                Column {
                    Text(
                        "第 ${题号 + 1} 题" + (选档?.let { " ｜ $it" } ?: ""),
                        color = ThemeTextSecondary,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(6.dp))
                    val 谱号 = 学生乐器.谱号_of(学生乐器.读(ctx))
                    // The note JSON is rebuilt only when the target changes.
                    val 音符 = remember(目标) {
                        "[{\"midi\":" + 目标 + ",\"duration\":\"q\",\"bar\":1,\"beat\":1}]"
                    }
                    五线谱(null, 1, 1, 170.dp, Modifier, null, 0f, false, {}, false, null, 音符, 96, 谱号)
                    Spacer(Modifier.height(2.dp))
                    Text("看谱奏（唱）这一个音；准了自动加分出下一题", color = ThemeTextHint, fontSize = 11.sp)
                }
            }

            // 反馈卡：判定 + 计时 + 偏差条
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(ThemeCard)
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                Column(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        val 分 = 实时分
                        // Checks run in order: idle, low confidence, a cents value (in tune within
                        // ±10), a different note heard, and otherwise unclear.
                        val 判定 = if (!在练) {
                            "—"
                        } else if (实时置信 <= 0.5) {
                            "听不清"
                        } else if (分 != null) {
                            if (abs(分) <= 10.0) {
                                "准"
                            } else if (分 < 0.0) {
                                "偏低 %.0f 音分".format(-分)
                            } else {
                                "偏高 %.0f 音分".format(分)
                            }
                        } else if (听到音.isNotEmpty()) {
                            "不是这个音"
                        } else {
                            "听不清"
                        }
                        // The large font is used only when a cents value is shown; every state
                        // other than in tune within ±10 uses the warning colour.
                        Text(
                            判定,
                            color = if (!在练) ThemeTextHint
                            else if (实时置信 <= 0.5 || 分 == null || abs(分) > 10.0) Warning
                            else Success,
                            fontSize = if (在练 && 实时置信 > 0.5 && 分 != null) 26.sp else 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.weight(1f))
                        if (在练) {
                            // Shows the per-question counter as seconds, for example 2,300 ms as
                            // 2.3 秒.
                            Text("%.1f 秒".format(已毫秒 / 1000.0), color = ThemeTextHint, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Passing null hides the needle whenever the page is idle or the reading is
                    // not confident.
                    偏差条(if (在练 && 实时置信 > 0.5) 实时分 else null)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        if (!在练) {
                            "点「开始练」后演奏或演唱这一题；准了自动加分并出下一题"
                        } else if (听到音.isNotEmpty()) {
                            "你现在出的是 " + 听到音 + "（记谱），目标是 " + midi转音名(目标) + " —— 不算错，换过来再试"
                        } else if (实时置信 <= 0.5) {
                            "发长一点、稳一点（太短或太轻会听不清）"
                        } else {
                            "稳住 1.2 秒就算这一题过了"
                        },
                        color = ThemeTextHint,
                        fontSize = 11.sp
                    )
                }
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Starting needs the microphone permission: without it the first press only asks,
                // and the user presses again after granting.
                小按钮(if (在练) "听着…（再点一下停）" else "开始练（演奏或演唱）", true) {
                    if (!在练) {
                        if (!有权限) {
                            申请权限.launch(Manifest.permission.RECORD_AUDIO)
                        } else {
                            提示 = ""
                            在练 = true
                        }
                    } else {
                        在练 = false
                    }
                }
                Spacer(Modifier.width(8.dp))
                // Skipping counts as an answer but not a correct one, clears the live reading and
                // the hold, and draws a new target through 题号.
                小按钮("换一题", false) {
                    题号++
                    本轮答++
                    实时分 = null
                    达标起 = 0L
                }
            }
            if (提示.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(提示, color = Success, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // Both figures come from this page's state: the round's correct count and the points
            // as loaded and incremented here.
            Text("本轮已准 " + 本轮准 + " 题 ｜ 本机积分 " + 积分, color = ThemeTextPrimary, fontSize = 12.5.sp)
            Spacer(Modifier.height(6.dp))
            Text(
                "准了就加分；没奏准、出别的音都不扣分，可以一直重试。",
                color = ThemeTextHint,
                fontSize = 11.sp
            )
            Spacer(Modifier.height(12.dp))
            // Stopping before leaving ends the practice listener and its timer loop.
            小按钮("回音基首页", false) {
                在练 = false
                on退出()
            }
        } else {
            // In tuner-only mode the transposition note appears only for a registered, non-zero
            // transposition.
            if (移调 != null && 移调 != 0) {
                Text(
                    "（你这是移调乐器：下面显示的是**记谱音**，也就是你谱上那个音）".replace("**", ""),
                    color = ThemeTextHint,
                    fontSize = 11.5.sp
                )
                Spacer(Modifier.height(8.dp))
            }
            Text("现在听到的音", color = ThemeTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                // 读数可信（置信 > 0.5）才显示音名和偏差
                Text(
                    if (置信 > 0.5) 音名 else "—",
                    color = if (置信 > 0.5) PrimaryLight else ThemeTextHint,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(12.dp))
                if (置信 > 0.5) {
                    // More than 250 cents off is reported as far off rather than as a number; −30
                    // reads as 30 cents low.
                    val 准 = abs(音分) <= 10.0
                    val 评语 = if (准) {
                        "准"
                    } else if (abs(音分) > 250.0) {
                        "差太远（是不是听错音了）"
                    } else if (音分 < 0.0) {
                        "偏低 %.0f 音分".format(-音分)
                    } else {
                        "偏高 %.0f 音分".format(音分)
                    }
                    Text(评语, color = if (准) Success else Warning, fontSize = 15.sp)
                } else {
                    Text("听不清（安静一点、把音发长一些）", color = ThemeTextHint, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(12.dp))
            偏差条(if (置信 > 0.5) 音分 else null)
            Spacer(Modifier.height(14.dp))

            // Starting without permission asks for it instead of listening; stopping needs no
            // permission.
            小按钮(if (听) "停" else "开始听音（调音器）", true) {
                if (!听 && !有权限) {
                    申请权限.launch(Manifest.permission.RECORD_AUDIO)
                } else {
                    听 = !听
                }
            }
            if (!有权限) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "需要麦克风权限才能听音准 —— 点上面按钮会弹出授权。",
                    color = Warning,
                    fontSize = 11.5.sp
                )
            }
            Spacer(Modifier.height(16.dp))
            小按钮("回首页", false) {
                听 = false
                on退出()
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

// Register of a clef as (lowest, highest) pitch.
private fun 音区(谱号: 谱号项): Pair<Int, Int> = when (谱号.名) {
    "高音" -> 53 to 95
    "低音" -> 33 to 67
    else -> 43 to 77
}

// Entry screen of the self-study: a menu that opens sub-pages; back returns to the menu first.
@Composable
fun 音基入口Screen(
    onBack: () -> Unit,
    on节奏跟读: () -> Unit = {},
    on序列练习: () -> Unit = {},
    on听音: () -> Unit = {},
    标题: String = "音基自学",
    起始页: Int = 0,
) {
    // The start page only seeds the first composition; page values 0–4 match the 页 constants.
    var page by remember { mutableStateOf(起始页) }
    val ctx = LocalContext.current
    // Failures of the background sync are ignored.
    LaunchedEffect(Unit) { runCatching { 学生乐器.同步(ctx) } }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { if (page != 0) page = 0 else onBack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Column(Modifier.weight(1f)) {
                Text(标题, color = ThemeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    when (page) {
                        1 -> "认谱 · 认音级"
                        2 -> "节奏 · 节拍器与跟拍"
                        3 -> "音准 · 调音器与长音"
                        else -> "不判分的自学练习（不进综合评价）"
                    },
                    color = ThemeTextSecondary,
                    fontSize = 12.5.sp
                )
            }
        }
        when (page) {
            1 -> 认音级页({ page = 0 }, on序列练习)
            2 -> 节奏页({ page = 0 }, on节奏跟读)
            3 -> 音准页({ page = 0 })
            // The ear-training page is a ColumnScope extension, so it can use weight inside this
            // Column.
            4 -> 听音Screen({ page = 0 })
            else -> 音基菜单(
                { page = 1 },
                { page = 2 },
                { page = 3 },
                { page = 4 },
            )
        }
    }
}

/** 调内 7 个音级落在哪些半音上（调号的升降已算进去）。 */
private fun 调内pc(调号: Int): Set<Int> {
    val 变 = 调内变(调号)
    // For example 2 sharps give {1, 2, 4, 6, 7, 9, 11}: C and F each move up one semitone.
    return 音阶半音.indices.map { (音阶半音[it] + 变[it]).mod(12) }.toSet()
}

/** 三种谱号各一个按钮，点了换谱号；当前的实心。 */
@Composable
private fun 谱号按钮组(当前: 谱号项, 可用: Boolean, on选: (谱号项) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A button is filled when its entry equals the current clef, and every button is disabled
        // when 可用 is false.
        for (项 in 三种谱号) 小按钮(项.名, 项 == 当前, 可用) { on选(项) }
    }
}

/** 从第 1 题重开一轮：计数与作答状态清零，按当前谱号和调号重新出题。 */
private fun 重开一轮(
    题号: MutableState<Int>, 对数: MutableState<Int>, 完: MutableState<Boolean>, 已答: MutableState<Boolean>,
    对否: MutableState<Boolean>, 被选: MutableState<Int>, 锁定: MutableState<Boolean>,
    谱号: MutableState<谱号项>, 调号: MutableState<String>, 目标: MutableState<认音目标>,
) {
    // Clearing 锁定 with the rest restarts the wait effect in 认音级页, which then does nothing, so a
    // pending advance from the old round is dropped.
    题号.value = 0; 对数.value = 0; 完.value = false; 已答.value = false; 对否.value = false; 被选.value = -1; 锁定.value = false
    // The pool is rebuilt here from the current clef and key rather than taken from the page, so
    // the target matches a clef or key that was just chosen.
    val 池 = 出题池(谱号.value, 调号表.firstOrNull { it.first == 调号.value }?.second ?: 0)
    // The new target is drawn without avoiding the previous one.
    目标.value = 池[Random.nextInt(池.size)]
}

/** 选第 i 个唱名按钮作答：揭晓并锁住（过一会儿出下一题），答对加一。 */
private fun 答(
    完: MutableState<Boolean>, 锁定: MutableState<Boolean>, 已答: MutableState<Boolean>, 被选: MutableState<Int>,
    目标: MutableState<认音目标>, 对否: MutableState<Boolean>, 对数: MutableState<Int>, 谱号: MutableState<谱号项>, i: Int,
) {
    // Ignored after the round ends or while a question is locked, so a second tap on the same
    // question does not count again.
    if (完.value || 锁定.value) return
    // mod(12) gives a class in 0..11 even for negative MIDI, and checking by pitch class accepts
    // either spelling of a black key.
    val 对 = 认谱17半音[i] == 目标.value.midi.mod(12)
    Log.i("认音级", "${谱号.value.名} ${目标.value.音名} 选 $i → ${if (对) "对" else "错"}")
    // Setting 锁定 starts the timed advance in 认音级页; 被选 and 对否 drive the red and green marks until
    // then.
    被选.value = i; 对否.value = 对; 已答.value = true; 锁定.value = true
    if (对) 对数.value += 1
}

/**
 * 听音（练耳）：先放 do 作参照，再放一个 C 大调里的音，选唱名；10 题一轮，
 * 一轮做完交给 听音上报（连不上就积压，下次补传）。
 */
@Composable
fun ColumnScope.听音Screen(on退出: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A snapshot state list: adding the tenth entry makes 完 true on the next composition and swaps
    // the buttons for the result view.
    val 每题 = remember { mutableStateListOf<JSONObject>() }
    var 目标 by remember { mutableIntStateOf(Random.nextInt(7)) }
    var 提示 by remember { mutableStateOf("点「听」：先响 do，再响要认的音") }
    var 交了 by remember { mutableStateOf("") }
    val 完 = 每题.size >= 10
    Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
        // Counts entries whose 目标 equals 作答, read back through optInt; the question number is
        // capped at 10.
        Text("第 ${minOf(每题.size + 1, 10)}/10 题 ｜ 对了 ${每题.count { it.optInt("目标") == it.optInt("作答") }}", color = ThemeTextPrimary, fontSize = 15.sp)
        Spacer(Modifier.height(8.dp))
        Text(提示, color = ThemeTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        if (!完) {
            // The target sounds 2^(semitones/12) above 261.63 Hz; target 4 (sol, 7 semitones)
            // gives about 392.0 Hz.
            小按钮("听", true) {
                // do on beat 1, the note on beat 3, at 60 a minute
                播放混音.播(listOf(listOf(播放音(1, 1f, 1f, listOf(261.63)),
                    播放音(1, 3f, 1f, listOf(261.63 * Math.pow(2.0, 音阶半音[目标] / 12.0))))), 60, 4.0, 1, false, null) {}
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                唱名.forEachIndexed { i, 名 ->
                    小按钮(名, false) {
                        // Records the target and the pressed index, then draws the next target,
                        // which may repeat.
                        每题.add(JSONObject().put("目标", 目标).put("作答", i))
                        提示 = if (i == 目标) "对了：${唱名[目标]}" else "不对，是 ${唱名[目标]}"
                        目标 = Random.nextInt(7)
                        // The upload runs once per round in the composition's scope; its result
                        // text replaces the waiting message shown in the result view.
                        if (每题.size >= 10) scope.launch {
                            val r = 听音上报.收一轮(ctx, JSONObject().put("题数", 10).put("每题", JSONArray(每题.toList())))
                            交了 = if (r.全部收下) "这一轮已交给老师端统计" else "没连上，${r.待传} 轮先存着，下次补传"
                        }
                    }
                }
            }
        } else {
            Text(交了.ifEmpty { "正在交这一轮…" }, color = ThemeTextPrimary, fontSize = 14.sp)
            Spacer(Modifier.height(10.dp))
            // Clearing the list and the result text starts a new round of 10.
            小按钮("再来一轮", true) { 每题.clear(); 交了 = ""; 提示 = "点「听」：先响 do，再响要认的音" }
        }
        Spacer(Modifier.height(10.dp))
        小按钮("回音基首页", false) { on退出() }
    }
}

/** 调音器：音准页只留调音器一块（听、音名、音分、偏差条）。 */
@Composable
fun 调音器Screen(onBack: () -> Unit) {
    // Reuses 音准页 with only the tuner part, inside a full-screen Column so its weight applies.
    Column(Modifier.fillMaxSize()) { 音准页(onBack, 只调音器 = true) }
}
