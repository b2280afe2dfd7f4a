/*
 * Runs the pitch step of a practice flow for one score segment. The distinct note numbers of the
 * segment become the targets. An optional tuning pass collects cents samples, and 调好了 turns their
 * median into 调音偏差. Each target note is then captured for 2000 ms through 采音 and judged with 判.
 * The single 任务 job is shared by both phases: a non-null job hides the start buttons and is
 * cancelled on leaving. Once the last note's result is added, the screen moves to the result stage
 * and records step 3 with the pass flag.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.alsanex.audio.YinPitchDetector
import com.alsanex.audio.音准分析
import com.alsanex.ui.screens.TrainingProgress.INSTANCE as 练关进度
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.log2
import kotlin.math.roundToInt

/**
 * Implements the composable function type, so an instance is built and called in one expression,
 * as in StageHeader(...)() in the top bar.
 */
private class StageHeader(
    private val stageName: String,
    private val pieceName: String
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Two stacked lines: stageName in the primary colour at 16sp, and pieceName below it in
        // the secondary colour at 12sp.
        Column {
            Text(stageName, color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(pieceName, color = ThemeTextSecondary, fontSize = 12.sp)
        }
    }
}

/** 听一个音：逐帧 YIN，报 midi、音名、相对最近半音的音分和置信；跳过() 为真或协程取消就停。麦克风打不开时返回 false。 */
private suspend fun 听音(跳过: () -> Boolean = PitchCheck19Flag, on实时: suspend (Int, String, Double, Double) -> Unit) =
    听帧({ !跳过() }) { r, _ ->
        if (r.detected && r.frequency > 0) {
            // Fractional semitone relative to A4_默认. A frequency equal to it gives 69, and twice
            // it gives 81. With 音 = 69.6, midi rounds to 70 and the offset is (69.6 − 70) × 100 =
            // −40 cents.
            val 音 = 69 + 12 * log2(r.frequency / 音准分析.A4_默认)
            val midi = 音.roundToInt()
            pitchCheck5Detect(on实时, midi, (音 - midi) * 100, r)
        }
    }

/** 采一个目标音：每帧喂进 采集，报最近音分、置信和已录毫秒；录满 毫秒 或 跳过() 为真就停。 */
private suspend fun 采音(midi: Int, 毫秒: Long, 跳过: () -> Boolean, on实时: suspend (Double, Double, Long) -> Unit): 音准分析.采集? {
    // A fresh 采集 per call, so each note starts with no recorded time.
    val 采 = 音准分析.采集(midi)
    // The condition is checked each frame, so the capture ends when 跳过 turns true or once 已录毫秒
    // reaches 毫秒, e.g. 2000.
    val ok = 听帧({ !跳过() && 采.已录毫秒() < 毫秒 }) { r, ms ->
        采.喂(ms, r.frequency, r.confidence)
        pitchCheck6Record(on实时, 采, r)
    }
    // null only when 听帧 reports false, which callers treat as no microphone.
    return if (ok) 采 else null
}

/** 每个音都测到、且偏差都在「略偏」以内 */
private fun 都准(结果表: List<音准分析.PitchCheckResult>) = 结果表.all { it.有效 && it.偏离度() <= 音准分析.略有_音分 }

/**
 * 第 3 步 · 音准：先调音（听一个音，记下它偏了多少音分），再把这一段用到的音逐个采下来，
 * 每个音由 音准分析.判 判准不准、往哪边走，最后给整体话。每个音都测到、且都在「略偏」以内才算过这一关。
 */
@Composable
fun 音准关Screen(
    曲名: String,
    scoreFile: String,
    曲谱: 谱面?,
    段起: Int,
    段长: Int,
    onBack: () -> Unit,
    on去下一步: (Int) -> Unit = PitchCheck8,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val 目标音 = remember(曲谱, 段起, 段长) {
        // Notes of every bar are flattened, non-positive numbers are dropped, and distinct keeps
        // first-seen order, so [60, 0, 62, 60] gives [60, 62]. A null score or segment gives an
        // empty list.
        曲谱?.段(段起, 段长)?.flatMap { 节 -> 节.音.map { it.midi } }?.filter { it > 0 }?.distinct() ?: emptyList()
    }
    // 阶段 0 调音，1 逐音采，2 看结果
    var 阶段 by remember { mutableIntStateOf(0) }
    // The running listen job, or null when idle. Both phases read it to choose which buttons to
    // show.
    var 任务 by remember { mutableStateOf<Job?>(null) }
    var 没麦克风 by remember { mutableStateOf(false) }
    // Kept as a state object rather than a delegate so the object itself can be handed to
    // PitchCheck20Skip.
    val 跳过 = remember { mutableStateOf(false) }
    // A plain list, not snapshot state. It is filled during tuning and read once in 调好了.
    val 调音样本 = remember { mutableListOf<Double>() }
    val 调音音名 = remember { mutableStateOf("") }
    val 调音音分 = remember { mutableFloatStateOf(Float.NaN) }
    var 调音偏差 by remember { mutableDoubleStateOf(Double.NaN) }
    // Index into 目标音 of the note being captured. It only advances after a result is added.
    var 第几个 by remember { mutableIntStateOf(0) }
    val 结果表 = remember { mutableStateListOf<音准分析.PitchCheckResult>() }
    val 实时音分 = remember { mutableFloatStateOf(Float.NaN) }
    val 实时置信 = remember { mutableFloatStateOf(0f) }
    val 已录毫秒 = remember { mutableLongStateOf(0L) }
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> 没麦克风 = !ok }
    // Returns the current grant. When permission is missing it asks and returns false, so the tap
    // does nothing and must be repeated after granting.
    val 有麦克风: () -> Boolean = {
        val ok = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (!ok) micLauncher.launch(Manifest.permission.RECORD_AUDIO)
        ok
    }
    // Requires a result for every target and all within the threshold. An empty target list is
    // handled before the result stage is ever reached.
    val 过 = 结果表.size == 目标音.size && 都准(结果表)

    val 调音: () -> Unit = {
        if (有麦克风()) {
            // Cleared before each run so repeated tuning starts do not mix samples.
            调音样本.clear()
            任务 = scope.launch {
                if (!听音 { m, 名, 分, 信 -> pitchCheck19Sample(m, 名, 分, 信, 调音样本, 调音音名, 调音音分) }) 没麦克风 = true
                任务 = null
            }
        }
    }
    val 调好了: () -> Unit = {
        scope.launch {
            // Cancel and join first, so no sample is appended while the median is taken.
            任务?.let { it.cancel(); it.join() }
            任务 = null
            调音偏差 = 音准分析.中位数(调音样本.toDoubleArray())
            阶段 = 1
        }
    }
    val 录这个音: () -> Unit = {
        if (有麦克风()) {
            // Reset per note, otherwise a skip pressed on the previous note would end this capture
            // at once.
            跳过.value = false
            实时音分.floatValue = Float.NaN
            任务 = scope.launch {
                val 采 = 采音(目标音[第几个], 2000L, PitchCheck20Skip(跳过)) { 分, 信, ms -> pitchCheck20Pitch(实时音分, 实时置信, 已录毫秒, 分, 信, ms) }
                任务 = null
                // On failure no result is added and 第几个 stays put, so the same note can be
                // retried.
                if (采 == null) { 没麦克风 = true; return@launch }
                // A skipped note still gets a 判 result from whatever was recorded.
                结果表.add(采.判())
                第几个++
                if (第几个 >= 目标音.size) {
                    阶段 = 2
                    // At this point 结果表 holds one entry per target, so this flag matches 过.
                    练关进度.记(ctx, 3, scoreFile, 都准(结果表))
                }
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancels any running capture before leaving.
            IconButton(onClick = { 任务?.cancel(); onBack() }) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
            StageHeader("第3步 · 音准", 曲名)()
        }
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            if (没麦克风) {
                Text("没有麦克风就听不到你的音。请允许麦克风，或去系统设置里打开。", color = Accent, fontSize = 13.sp)
                TextButton(onClick = { 没麦克风 = false; 打开应用设置(ctx) }) { Text("去系统设置", color = Primary) }
            }
            when {
                // Checked first, so the stage branches never index an empty 目标音.
                目标音.isEmpty() -> Text("这一段里没有要测的音。", color = ThemeTextPrimary, fontSize = 14.sp)
                阶段 == 0 -> {
                    Text("先调音：拉一个空弦音（或唱一个 la），看看它偏了多少", color = ThemeTextPrimary, fontSize = 15.sp)
                    Spacer(Modifier.height(8.dp))
                    val 分 = 调音音分.floatValue
                    if (调音音名.value.isNotEmpty() && !分.isNaN()) {
                        Text("${调音音名.value}  ${if (分 >= 0) "+" else ""}${分.roundToInt()} 音分", color = ThemeTextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    }
                    // Start is hidden while listening, but 调好了 is always offered, so tuning can be
                    // left unused.
                    if (任务 == null) TextButton(onClick = 调音) { Text("开始调音", color = Primary) }
                    TextButton(onClick = 调好了) { Text("调好了，开始测音准", color = Primary) }
                }
                阶段 == 1 -> {
                    val midi = 目标音[第几个]
                    Text("第 ${第几个 + 1}/${目标音.size} 个音：${YinPitchDetector.midiNoteToName(midi)}", color = ThemeTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("拉（唱）稳这个音，录满 2 秒", color = ThemeTextHint, fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    if (任务 != null) {
                        val 分 = 实时音分.floatValue
                        // For example, 1530 ms shows as 1.5 s, and −12.4 cents shows as −12.
                        // Non-negative offsets get a leading +.
                        Text(
                            (if (分.isNaN()) "听着…" else "${if (分 >= 0) "+" else ""}${分.roundToInt()} 音分") + " ｜ 已录 ${"%.1f".format(已录毫秒.longValue / 1000.0)} 秒",
                            color = ThemeTextSecondary, fontSize = 14.sp,
                        )
                        // Only sets the flag; the capture loop sees it on its next frame.
                        TextButton(onClick = { 跳过.value = true }) { Text("跳过这个音", color = ThemeTextSecondary) }
                    } else {
                        TextButton(onClick = 录这个音) { Text("录这个音", color = Primary) }
                    }
                }
                else -> {
                    Text(if (过) "这一段的音都准了" else "还有音不准，先把它们练准", color = if (过) Success else Accent, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    结果表.forEach { r ->
                        Text(
                            YinPitchDetector.midiNoteToName(r.midi) + "：" + if (r.有效) r.音准话() + " · " + r.走向话() else "不评（${r.不评原因}）",
                            color = if (都准(listOf(r))) ThemeTextPrimary else Accent, fontSize = 14.sp,
                            modifier = Modifier.padding(vertical = 3.dp),
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(音准分析.整体话(调音偏差, 结果表), color = ThemeTextSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(12.dp))
                    // Offered only after a pass, and moves on to step 4.
                    if (过) TextButton(onClick = { on去下一步(4) }) { Text("接着练第4步 · 稳定演奏", color = Primary) }
                    // Keeps 调音偏差 and restarts from the first note. Finishing again records step 3
                    // once more.
                    TextButton(onClick = { 结果表.clear(); 第几个 = 0; 阶段 = 1 }) { Text("再测一遍", color = Primary) }
                    TextButton(onClick = onBack) { Text("返回（选别的关）", color = ThemeTextSecondary) }
                }
            }
        }
    }
}
