package com.alsanex.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.PrimaryLight as primaryLight
import com.alsanex.ui.theme.Success as success
import com.alsanex.ui.theme.ThemeCard as themeCard
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import kotlinx.coroutines.delay

// 节奏页：节拍器状态、速度与拍号设置、跟拍点击区和结果文字。
@Composable
private fun ColumnScope.节奏页(onExit: () -> Unit, onFollow: () -> Unit) {
    val context = LocalContext.current
    var bpm by remember { mutableStateOf(80) }
    var beatsPerBar by remember { mutableStateOf(4) }
    var running by remember { mutableStateOf(false) }
    var beat by remember { mutableStateOf(0) }      // 第几拍（1..beatsPerBar）
    var beatCount by remember { mutableStateOf(0L) }  // 累计拍点数
    var taps by remember { mutableStateOf(mutableListOf<Long>()) }  // 跟拍点击时刻（纳秒）
    var report by remember { mutableStateOf("") }

    // 节拍音：用系统 ToneGenerator。
    val tone = remember {
        ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    }
    DisposableEffect(Unit) {
        // Release errors are ignored so disposal itself cannot throw.
        onDispose { runCatching { tone.release() } }
    }

    // 把跟拍时刻算出来，给一句话。不进报告，不打分——只给「稳不稳、晚不晚」。
    fun 节奏页Settle() {
        val ts = taps
        val interval = 60_000_000_000L / bpm  // ns
        // 跟拍间隔 vs 节拍间隔
        val gaps = (1 until ts.size).map { ts[it] - ts[it - 1] }
        // Settle runs only once there are at least 4 taps, so there are always at least 3 gaps
        // here.
        val avg = gaps.sum().toDouble() / gaps.size
        // For example, taps 700 ms apart at 80 bpm give 700 / 750 ≈ 0.93, which counts as steady.
        val ratio = (avg / interval)  // 1 = 节拍准，<1 太急，>1 偏慢
        // 也算一个相对偏离，给两句口语
        val off = (ts.average() - System.nanoTime()).toDouble() / interval  // 太负=早，太正=晚（相对最后一次打）
        val msg = when {
            ratio in 0.85..1.12 -> {
                if (off.abs() <= 1) "稳着呢。整体基本踩节拍，早晚在一拍之内。"
                else "稳得住，就是整体也偏一拍——下次目标是把重心落到拍子上，不是快一点。"
            }
            ratio < 0.85 -> "整体偏急一点，全程靠前拍子。不是快了一拍，是没踩准，每次抬早一点或听慢点。"
            else -> "整体偏慢一点，全程靠后拍子。拍子放早一点再点。"
        }
        report = msg
        // Keeping three taps means the next tap reaches four again, so the report refreshes on
        // every further tap.
        taps = taps.takeLast(3).toMutableList()  // 留最后三个算下次起点
    }

    // 节拍循环。一拍一拍敲，只写 beat / beatCount。
    // 用累计目标时间保持稳拍（next 累加）。
    LaunchedEffect(running, bpm, beatsPerBar) {
        if (!running) return@LaunchedEffect
        // Nanoseconds per beat. For example, 80 bpm gives 60,000,000,000 / 80 = 750,000,000 ns.
        // The ±buttons keep bpm in 40..208, so the divisor is never zero.
        val interval = 60_000_000_000L / bpm  // 每拍 ns
        var next = System.nanoTime()
        while (running) {
            val now = System.nanoTime()
            if (now >= next) {
                // Cycles 1..beatsPerBar. Starting from 0 gives 1, and with 4 beats, 4 % 4 + 1
                // wraps back to 1.
                beat = beat % beatsPerBar + 1
                beatCount++
                runCatching {
                    // The first beat of each bar gets a different tone from the other beats.
                    val tone0 = if (beat == 1) 93 else 44
                    tone.startTone(tone0, 60)
                }
                // The target time accumulates from the start rather than from each wake-up, so the
                // 2 ms polling lag does not drift the tempo.
                next += interval
                // If the loop fell more than a beat behind, it restarts from now instead of firing
                // several catch-up beats at once.
                if (next < now) next = now + interval   // 跟不上就校准，免得一下子补拍
            } else {
                // A short suspend between checks keeps the coroutine cancellable and avoids
                // busy-spinning.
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
                小按钮(if (d > 0) "+$d" else d.toString(), primary = false, onClick = { bpm = (bpm + d).coerceIn(40, 208) })
                Spacer(modifier = Modifier.width(6.dp))
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "每小节", color = themeTextSecondary, fontSize = 13.sp)
            Spacer(modifier = Modifier.width(8.dp))
            for (n in listOf(2, 3, 4, 6)) {
                val sel = (n == beatsPerBar)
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
            小按钮(if (running) "停" else "开始", primary = true, onClick = {
                running = !running
                if (running) {
                    // Starting again clears the bar position and the tick count. Stopping leaves
                    // them as they are.
                    beat = 0
                    beatCount = 0L
                }
            })
        }

        // 拍灯
        Spacer(modifier = Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (i in 1..beatsPerBar) {
                // Lights stay off while stopped. The first beat uses the stronger colour.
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
            小按钮("节奏型跟读（跟书）", primary = true, onClick = { onFollow() })
            Spacer(modifier = Modifier.width(10.dp))
            // Clears both the taps and the shown result so the next report starts fresh.
            小按钮("重新计数", primary = false, onClick = { taps = mutableListOf(); report = "" })
            Spacer(modifier = Modifier.width(10.dp))
            // Stops the metronome before leaving so the beat loop ends.
            小按钮("回音基首页", primary = false, onClick = { running = false; onExit() })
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

private fun Double.abs() = if (this < 0) -this else this
