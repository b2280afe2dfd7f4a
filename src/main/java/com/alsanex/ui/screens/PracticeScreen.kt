/*
 * Practice screen for one step of a piece: it resolves tempo, meter and the section from its
 * parameters, with the parsed score and fixed defaults as fallbacks, and hands steps 2 and 3 to
 * their own screens. isPlaying is the switch that drives everything: a LaunchedEffect keyed on it
 * starts the recorder and count-in, then polls every 50 ms to move the highlighted measure and
 * beat and to collect live rhythm hints. Ending submits the WAV to EngineClient and waits for the
 * result, which is stored in 本次结果 and the practice log before onFinish. If the user is not logged
 * in, or no result arrives, the recording is queued in 待评价 instead.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.alsanex.UserManager
import com.alsanex.audio.AudioRecorder
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import com.alsanex.ui.screens.TrainingProgress.INSTANCE as 练关进度
import com.alsanex.ui.theme.BleDisconnected
import com.alsanex.ui.theme.Error
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** 实时节奏提示的一条反馈：提示文字与级别（1 踩准、2 有偏差、3 其他） */
data class BeatResult(val 提示: String, val 级别: Int)

/** 打开本应用的系统设置页（去那里开麦克风权限） */
fun 打开应用设置(ctx: Context) {
    /**
     * Any failure to open the settings page, for example when no activity handles the intent, is
     * ignored.
     */
    try {
        // NEW_TASK lets this start from a context that is not an Activity.
        ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {}
}

/** 记进「待评价」：录音留着，登录或联网后在待评价页再提交；最多留 20 条 */
private fun 存待评价(ctx: Context, f: File, 曲名: String, scoreFile: String, bpm: Int, 乐器: String, 段起: Int, 段长: Int, 声部: Int) {
    // The queue lives in its own preferences file under items, stored as a JSON array string.
    val sp = ctx.getSharedPreferences("待评价", Context.MODE_PRIVATE)
    // Unreadable stored text starts a fresh list, which drops the old entries.
    val arr = try { JSONArray(sp.getString("items", "[]")) } catch (e: Exception) { JSONArray() }
    arr.put(JSONObject().put("file", f.path).put("曲名", 曲名).put("scoreFile", scoreFile).put("bpm", bpm).put("乐器", 乐器)
        .put("段起", 段起).put("段长", 段长).put("声部", 声部).put("时间", System.currentTimeMillis()))
    // The oldest entries are removed from the front: 21 entries lose index 0, leaving the newest
    // 20.
    while (arr.length() > 20) arr.remove(0)
    // apply writes in the background, so the call does not block the UI.
    sp.edit().putString("items", arr.toString()).apply()
}

/**
 * 练习：点开始先响预备拍、同时开始录音，边录边给实时节奏提示；点结束把录音交给评价引擎，
 * 结果装进本次结果、记一遍练习记录，再 onFinish 去报告。没登录时录音进待评价。
 * measureCount、beatsPerMeasure 为 0 时取谱面的；段长为 0 时练整首。
 */
@Composable
fun PracticeScreen(
    stage: Int,
    status: String,
    title: String,
    measureCount: Int = 0,
    beatsPerMeasure: Int = 0,
    hasHardware: Boolean = false,
    onBack: () -> Unit = {},
    onFinish: () -> Unit = {},
    onRetry: () -> Unit = {},
    scoreFile: String,
    bpm: Int,
    拍号: String,
    调号: Int,
    段起: Int,
    段长: Int,
    可只弹一遍: Boolean,
    声部: Int = 0,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val 谱 = remember(scoreFile) { 离线谱面.取(scoreFile) }
    // Tempo priority: the bpm parameter if it is above 0, then the score's tempo, then 90.
    val 速度 = if (bpm > 0) bpm else 谱?.速度 ?: 90
    // Beats per measure come from the parameter, then the numerator of 拍号 (for example 3/4 gives
    // 3), then the score, then 4.
    val 每小节 = if (beatsPerMeasure > 0) beatsPerMeasure else 拍号.substringBefore('/').toIntOrNull() ?: 谱?.每小节拍数 ?: 4
    // Without a score and without a measureCount this is 0.
    val 总小节 = if (measureCount > 0) measureCount else 谱?.小节数 ?: 0
    val 起 = if (段起 > 0) 段起 else 1
    // A length of 0 becomes the score's measure count; with 12 measures and start 1 the section is
    // measures 1 to 12.
    val 长 = if (段长 > 0) 段长 else 总小节
    // The instrument is read once, when the screen enters composition.
    val 乐器 = remember { 学生乐器.读(ctx) }
    // 第 2 步认谱、第 3 步音准各有自己的页；「去下一步」在这里换步，返回回到选步，其余步练整段
    var 步 by remember(stage) { mutableIntStateOf(stage) }
    when (步) {
        // Returning early means none of the state below is created for steps 2 and 3. Their back
        // action sets 步 to 0, which shows this screen with no step highlighted.
        2 -> return 认谱关Screen(title, scoreFile, 调号, 谱, onBack = { 步 = 0 }, on去下一步 = { 步 = it })
        // The step 3 screen gets the same start and length as the section practised here.
        3 -> return 音准关Screen(title, scoreFile, 谱, 起, 长, { 步 = 0 }, on去下一步 = { 步 = it })
    }

    // Single switch for playing: the effect keyed on it starts and stops recording.
    val isPlaying = remember { mutableStateOf(false) }
    // Beat and measure are both 1-based.
    val currentBeat = remember { mutableIntStateOf(1) }
    val currentMeasure = remember { mutableIntStateOf(1) }
    val beatResults = remember { mutableStateListOf<BeatResult>() }
    // Starts with the status text passed in by the caller.
    val feedbackText = remember { mutableStateOf(status) }
    // Text reported by the score view through PracticeScreenStatusSetter; it is parsed to set the
    // score's height.
    val 状态 = remember { mutableStateOf("") }
    val 没麦克风 = remember { mutableStateOf(false) }
    val 要登录才能评价 = remember { mutableStateOf(false) }
    val 评价中 = remember { mutableStateOf(false) }
    // Stays null until recording has started, and keeps the end button disabled until then.
    val 录音 = remember { mutableStateOf<File?>(null) }
    val recorder = remember { AudioRecorder() }
    val 提示 = remember { 实时节奏提示() }
    // Recording is stopped whenever the screen leaves composition.
    DisposableEffect(Unit) { onDispose { recorder.stopRecording() } }

    // Only a file longer than 44 bytes, the size of a standard WAV header, is evaluated; anything
    // shorter does nothing.
    val 评价: () -> Unit = {
        recorder.stopRecording()
        val f = 录音.value
        if (f != null && f.length() > 44) scope.launch {
            // Without a login nothing is uploaded: the take is queued and the login dialog is
            // shown.
            if (!UserManager.getInstance(ctx).isLoggedIn) {
                存待评价(ctx, f, title, scoreFile, 速度, 乐器, 起, 长, 声部)
                要登录才能评价.value = true
                return@launch
            }
            评价中.value = true; feedbackText.value = "评价中…"
            评价通知.进度(ctx, title)
            // The end measure is inclusive: start 5 with length 4 submits measures 5 to 8.
            val jid = EngineClient.提交(ctx, f, scoreFile, 速度, 乐器, 起, 起 + 长 - 1, null, 声部, null, null)
            // A failed submit gives a null job id and skips waiting; 300 is passed straight to
            // 等到结果.
            val result = if (jid == null) null else EngineClient.等到结果(ctx, jid, 300) {}
            // The progress notice is cleared before branching, so it goes away on both success and
            // failure.
            评价通知.清进度(ctx)
            评价中.value = false
            if (result == null) {
                // A missing result queues the take the same way as a missing login, so it can be
                // resubmitted later.
                存待评价(ctx, f, title, scoreFile, 速度, 乐器, 起, 长, 声部)
                feedbackText.value = "这次没等到评价，录音已放进待评价"
                return@launch
            }
            // 装进 must run first, because the saves and the practice-log entry below read the
            // dimensions and score back from 本次结果.
            本次结果.装进(result, title)
            本次结果.set练习关(步)
            本次结果.存盘(ctx)
            练习记录.存(ctx, title, 步, 本次结果.get维度(), 本次结果.get分数(), 长, 调号, 速度)
            // The notification lists each dimension as its name followed by its score, separated
            // by spaces.
            评价通知.发(ctx, title, 本次结果.get分数(), 本次结果.get维度().joinToString(" ") { "${it.name} ${it.score}" })
            // Navigation happens only after the result has been saved, logged and announced.
            onFinish()
        }
    }
    // The end action is built once and receives both the evaluation lambda and isPlaying.
    val 结束 = remember { PracticeScreenPlayEnd({ 评价() }, isPlaying) }
    // A grant sets isPlaying back to true, and that change re-runs the effect; a denial opens the
    // microphone dialog.
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) isPlaying.value = true else 没麦克风.value = true
    }

    // 开始：预备拍响起的同时开始录；实时提示跳过预备拍，按拍推进当前小节与拍
    LaunchedEffect(isPlaying.value) {
        // This branch is how pause and end stop the recorder, because any change of the key
        // cancels the previous loop.
        if (!isPlaying.value) { recorder.stopRecording(); return@LaunchedEffect }
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // isPlaying is set to false before asking, so a later grant that sets it to true is a
            // real change that restarts the effect.
            isPlaying.value = false
            micLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return@LaunchedEffect
        }
        // Expected MIDI notes for the whole section in order, flattened across measures; empty
        // when there is no score.
        val 期望音 = 谱?.段(起, 长)?.flatMap { 节 -> 节.音.map { it.midi } } ?: emptyList()
        // The hint engine is configured before audio starts flowing to it.
        提示.配置(速度, 每小节, 预备拍.默认拍数, 期望音, recorder.sampleRate)
        recorder.setOnAudioDataListener { data, n -> 提示.喂(data, n) }
        // The millisecond timestamp gives each take its own file in the app's files directory.
        val f = File(ctx.filesDir, "练习_${System.currentTimeMillis()}.wav")
        // A recorder that fails to start is handled the same way as a missing microphone.
        if (!recorder.startRecording(f)) { isPlaying.value = false; 没麦克风.value = true; return@LaunchedEffect }
        // The file is set only after a successful start, which is what enables the end button.
        录音.value = f
        beatResults.clear()
        // The count-in plays after recording has begun, so the recording includes it.
        预备拍.响出来(速度)
        // Beat length in milliseconds, for example 120 bpm gives 500 ms.
        val 拍长 = 60000L / 速度
        // t0 marks the first real beat, 预备拍.默认拍数 beats after now; at 500 ms per beat the count-in
        // lasts 默认拍数 × 500 ms.
        val t0 = System.currentTimeMillis() + 预备拍.默认拍数 * 拍长
        var 已报 = 0
        while (isPlaying.value) {
            // During the count-in the difference is negative and is clamped to 0. With 4 beats per
            // measure, beat index 9 gives measure 起 + 2 and beat 2.
            val 拍 = ((System.currentTimeMillis() - t0) / 拍长).toInt().coerceAtLeast(0)
            currentMeasure.intValue = 起 + 拍 / 每小节
            currentBeat.intValue = 拍 % 每小节 + 1
            // A new hint is detected when 已提示条数 grows; if several arrive within one 50 ms tick,
            // only the latest becomes a dot.
            if (提示.已提示条数 > 已报) { 已报 = 提示.已提示条数; beatResults.add(BeatResult(提示.提示, 提示.级别)) }
            feedbackText.value = 提示.提示.ifEmpty { "预备拍…" }
            // Polls every 50 ms until isPlaying turns false or the effect is cancelled.
            delay(50)
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(4.dp, 8.dp, 8.dp, 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Recording is stopped before leaving, so it does not keep running in the background.
            IconButton(onClick = { recorder.stopRecording(); onBack() }) { Icon(Icons.Filled.ArrowBack, "返回", tint = ThemeTextPrimary) }
            Column(Modifier.weight(1f)) {
                Text(title, color = ThemeTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The header shows the inclusive measure range, the tempo, the meter and, when
                // allowed, a note that one pass is enough.
                Text("第 ${起}–${起 + 长 - 1} 小节 ｜ ♩=$速度 ｜ $拍号" + if (可只弹一遍) " ｜ 弹一遍即可" else "", color = ThemeTextSecondary, fontSize = 12.sp)
            }
            PracticeScreenTopBarTitle(hasHardware)
        }
        // 选一步：五步各带这首曲子的过关情况；点哪步就练哪步（同报告的「下一步」），不点照常整段练
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One tile per step; the current step is filled with Primary, and tapping is disabled
            // while playing. Picking 2 or 3 switches to that step's own screen.
            for (关 in 1..5) Column(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (关 == 步) Primary else ThemeCard)
                .clickable(enabled = !isPlaying.value) { 步 = 关 }.padding(4.dp, 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(练关进度.关名(关), color = if (关 == 步) Color.White else ThemeTextPrimary, fontSize = 13.sp)
                // The progress line appears only when 亮法 returns non-empty text.
                练关进度.亮法(ctx, 关, scoreFile).takeIf { it.isNotEmpty() }?.let { Text(it, color = Success, fontSize = 10.sp) }
            }
        }
        // The height comes from the reported status, or 220 dp if it cannot be parsed; the measure
        // is highlighted only while playing.
        五线谱(谱, 起, 长, (解析内容高(状态.value) ?: 220).dp, 高亮小节 = if (isPlaying.value) currentMeasure.intValue else null,
            高亮拍 = currentBeat.intValue.toFloat(), on状态 = PracticeScreenStatusSetter(状态), clef = 学生乐器.谱号_of(乐器))
        Text(feedbackText.value, color = ThemeTextPrimary, fontSize = 15.sp, modifier = Modifier.padding(16.dp, 8.dp))
        if (isPlaying.value) Text("第 ${currentMeasure.intValue} 小节 · 第 ${currentBeat.intValue} 拍", color = ThemeTextSecondary, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        Row(Modifier.padding(16.dp, 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the latest 16 hints are drawn: level 1 green, level 2 amber, any other level in
            // the hint color.
            beatResults.takeLast(16).forEach {
                Box(Modifier.size(10.dp).clip(CircleShape).background(when (it.级别) { 1 -> Success; 2 -> Warning; else -> ThemeTextHint }))
            }
        }
        // The weighted spacer pushes the controls to the bottom of the screen.
        Spacer(Modifier.weight(1f))
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            // Retry stops recording, clears beats, position and feedback, and only then calls
            // onRetry.
            IconButton(onClick = { recorder.stopRecording(); PracticeScreenReset(beatResults, isPlaying, currentBeat, currentMeasure, feedbackText)(); onRetry() }) {
                Icon(Icons.Filled.Refresh, "重练", tint = ThemeTextSecondary)
            }
            // Play and pause are locked while an evaluation is running.
            IconButton(onClick = PracticeScreenPlayToggle(isPlaying), enabled = !评价中.value, modifier = Modifier.size(56.dp).clip(CircleShape).background(Primary)) {
                Row { PlayPauseButtonContent(isPlaying.value)(this) }
            }
            // End needs both an existing recording and no evaluation in progress.
            IconButton(onClick = 结束, enabled = !评价中.value && 录音.value != null) { Icon(Icons.Filled.Close, "结束", tint = Error) }
        }
        // The microphone notice appears only when no hardware is connected.
        if (!hasHardware) Card(Modifier.fillMaxWidth().padding(16.dp, 0.dp, 16.dp, 16.dp), colors = CardDefaults.cardColors(containerColor = ThemeCard)) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Bluetooth, null, Modifier.size(20.dp), tint = BleDisconnected)
                Spacer(Modifier.width(8.dp))
                Text("使用手机麦克风采集 · 连接练伴pro硬件获得更精准分析", color = ThemeTextHint, fontSize = 11.sp)
            }
        }
    }

    // Shown after a denied permission or a recorder that fails to start; tapping outside the
    // dialog and the dismiss button both clear the same flag.
    if (没麦克风.value) AlertDialog(
        onDismissRequest = DismissMicAction(没麦克风),
        title = { Text("\u6ca1\u6709\u9ea6\u514b\u98ce\u5c31\u542c\u4e0d\u5230\u4f60\u7ec3", color = ThemeTextPrimary, fontWeight = FontWeight.Bold) },
        text = { Text("\u5224\u8282\u594f\u548c\u97f3\u51c6\u90fd\u8981\u542c\u58f0\u97f3\u3002\u8bf7\u5141\u8bb8\u9ea6\u514b\u98ce\uff1b\u5982\u679c\u4e4b\u524d\u70b9\u8fc7\u201c\u4e0d\u518d\u8be2\u95ee\u201d\uff0c\u8981\u53bb\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u6253\u5f00\u3002", color = ThemeTextSecondary, fontSize = 13.sp, lineHeight = 20.sp) },
        confirmButton = { TextButton(onClick = OpenSettingsAction(ctx, 没麦克风)) { Text("去系统设置", color = Primary) } },
        dismissButton = { TextButton(onClick = DismissMicAction(没麦克风)) { Text("知道了", color = ThemeTextSecondary) } },
    )
    // Shown when a take was queued for lack of a login; confirming closes the dialog and then
    // starts LoginActivity by class name, ignoring any failure.
    if (要登录才能评价.value) AlertDialog(
        onDismissRequest = DismissLoginAction(要登录才能评价),
        title = { Text("\u767b\u5f55\u540e\u624d\u80fd\u770b\u8bc4\u4ef7", color = ThemeTextPrimary, fontWeight = FontWeight.Bold) },
        text = { Text("\u770b\u8c31\u3001\u9009\u6bb5\u3001\u7ec3\u90fd\u53ef\u4ee5\u4e0d\u767b\u5f55\uff1b\u4f46\u8bc4\u4ef7\u8981\u628a\u5f55\u97f3\u4f20\u5230\u670d\u52a1\u5668\u5224\u5206\uff0c\u9700\u8981\u4e00\u4e2a\u8d26\u53f7\u3002\n\u8fd9\u4e00\u6b21\u7684\u5f55\u97f3\u8fd8\u7559\u7740\u2014\u2014\u767b\u5f55\u540e\u518d\u7ec3\u4e00\u904d\u5c31\u80fd\u770b\u8bc4\u4ef7\u3002", color = ThemeTextSecondary, fontSize = 13.sp, lineHeight = 20.sp) },
        // LoginAction does this once LoginActivity builds (it waits on the start, NewMainActivity).
        confirmButton = { TextButton(onClick = {
            要登录才能评价.value = false
            try { ctx.startActivity(Intent().setClassName(ctx, "com.alsanex.LoginActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (e: Exception) {}
        }) { Text("去登录", color = Primary) } },
        dismissButton = { TextButton(onClick = DismissLoginAction(要登录才能评价)) { Text("这次先不看", color = ThemeTextSecondary) } },
    )
}
