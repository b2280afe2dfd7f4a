package com.alsanex.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.random.Random

@Composable
private fun ColumnScope.音准页(on退出: () -> Unit, 只调音器: Boolean = false) {
    val ctx = LocalContext.current

    // ======== 麦克风权限 ========
    var 有权限 by remember {
        // The permission is read once when the screen opens. After that it changes only through
        // the launcher result.
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    val 申请权限 = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        有权限 = granted
    }

    // 基准音 A4 = 440 Hz
    val 基准 = remember { 440.0 }

    // 当前乐器：先用兜底清单，拉到完整清单后再替换
    val 乐器名 = 学生乐器.读(ctx)
    var 乐器 by remember {
        // Starts from the fallback list so the screen works before the fetch finishes. If the name
        // is in neither list, this stays null.
        mutableStateOf(学生乐器.兜底清单.firstOrNull { it.名 == 乐器名 })
    }
    LaunchedEffect(乐器名) {
        // A failed fetch is swallowed and the fallback choice is kept. The value is replaced only
        // when the fetched list contains the same name.
        runCatching {
            val 清单 = 学生乐器.拉清单(ctx)
            清单.firstOrNull { it.名 == 乐器名 }?.let { 乐器 = it }
        }
    }
    // Null means no transposition is on record for this instrument. That case is handled
    // separately from 0 in the hints below.
    val 移调 = 移调_of(乐器)

    // 发声方式：存过且是同一件乐器就沿用，否则用该乐器的默认方式
    var 方式 by remember {
        mutableStateOf(
            run {
                val 当前乐器 = 学生乐器.读(ctx)
                val 存的方式 = 音基进度.读方式(ctx)
                val 存的乐器 = 音基进度.读方式乐器(ctx)
                // A saved mode is only reused when it was saved for the same instrument. Otherwise
                // the instrument's default applies.
                if (存的方式.isNotEmpty() && 存的乐器 == 当前乐器) 存的方式 else 学生乐器.默认方式_of(当前乐器)
            }
        )
    }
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
        // If the chosen 档 is no longer in 档们, the pool falls back to all 档 instead of coming up
        // empty.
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
        // Rerolls at most 30 times, so a repeat of the previous target is unlikely but still
        // possible. A one-note pool skips the loop, because rerolling could never give a different
        // note.
        while (池.size > 1 && 候选 == 上次目标 && 重抽 < 30) {
            候选 = 池[Random.nextInt(池.size)]
            重抽++
        }
        上次目标 = 候选
        目标 = 候选
    }
    // The listening callbacks below run inside long-lived effects keyed only on 听 or 在练. Reading
    // these wrappers lets them see the current target and transposition without restarting the
    // microphone loop.
    val 最新目标 by rememberUpdatedState(目标)
    val 最新移调 by rememberUpdatedState(移调)

    // 调音器：听的时候持续测音，停下后清空读数
    LaunchedEffect(听) {
        if (!听) return@LaunchedEffect
        try {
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
                // Readings with confidence at or below 0.5 are treated as silence everywhere on
                // this screen.
                if (信 <= 0.5) {
                    实时分 = null
                    达标起 = 0L
                } else if (记谱 == 最新目标) {
                    听到音 = ""
                    实时分 = 分
                    // Scoring needs an unbroken run of confident readings on the right note within
                    // ±10 cents. For example, the first in-tune reading at t=0 starts the clock,
                    // and a reading at t=1250 ms scores. Any reading above 10 cents, on another
                    // note, or with low confidence resets the clock.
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
                        // Bumping 题号 re-runs the target picker and restarts the per-question
                        // timer.
                        题号++
                    }
                } else {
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
        // The timer counts 100 ms ticks, not wall-clock time. It restarts from zero on each new
        // question because 题号 is one of the effect keys.
        已毫秒 = 0L
        while (在练) {
            已毫秒 += 100L
            delay(100L)
        }
    }

    Column(modifier = s0.a.i(this@音准页, Modifier).fillMaxWidth().padding(horizontal = 16.dp)) {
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
                                方式 = 选项
                                音基进度.存方式(ctx, 选项)
                                // The instrument is saved together with the mode so the check when
                                // this screen opens can tell whose mode it was.
                                音基进度.存方式乐器(ctx, 学生乐器.读(ctx))
                                // The 档 list depends on the mode, so the old selection is cleared
                                // and the round restarts at question one.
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
                    // 题号 starts at 0, so it is shown plus one.
                    Text(
                        "第 ${题号 + 1} 题" + (选档?.let { " ｜ $it" } ?: ""),
                        color = ThemeTextSecondary,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(6.dp))
                    val 谱号 = 学生乐器.谱号_of(学生乐器.读(ctx))
                    // The single-note score data is rebuilt only when the target changes.
                    val 音符 = remember(目标) {
                        "[{\"midi\":" + 目标 + ",\"duration\":\"q\",\"bar\":1,\"beat\":1}]"
                    }
                    五线谱(null, 1, 1, 170, null, null, 0.dp, false, {}, false, null, 音符, 96, 谱号)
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
                        // The branches are checked in order. Low confidence wins over everything
                        // else, then an in-range reading, then a wrong note.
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
                            Text("%.1f 秒".format(已毫秒 / 1000.0), color = ThemeTextHint, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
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
                小按钮(if (在练) "听着…（再点一下停）" else "开始练（演奏或演唱）", true) {
                    if (!在练) {
                        if (!有权限) {
                            // Asking for permission does not start practice. The user taps again
                            // after granting it.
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
                // Skipping counts as answered but not as correct. The timer resets through the 题号
                // change.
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
            Text("本轮已准 " + 本轮准 + " 题 ｜ 本机积分 " + 积分, color = ThemeTextPrimary, fontSize = 12.5.sp)
            Spacer(Modifier.height(6.dp))
            Text(
                "准了就加分；没奏准、出别的音都不扣分，可以一直重试。",
                color = ThemeTextHint,
                fontSize = 11.sp
            )
            Spacer(Modifier.height(12.dp))
            小按钮("回音基首页", false) {
                // Stops the practice loop before leaving so the microphone effect is cancelled.
                在练 = false
                on退出()
            }
        } else {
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

            小按钮(if (听) "停" else "开始听音（调音器）", true) {
                // Only starting needs permission, so stopping always works.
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
                // Stops the tuner before leaving so the microphone effect is cancelled.
                听 = false
                on退出()
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
