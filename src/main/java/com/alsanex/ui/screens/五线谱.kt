/*
 * Renders a section of a score in a WebView that loads a bundled HTML page, and builds the JSON
 * strings that page is fed. 五线谱 creates the WebView and waits for the page to finish loading. It
 * then pushes the meta JSON from 造元JSON and the note JSON from 造音符JSON through evaluateJavascript,
 * followed by tap mode and highlighting, and returns the page's __staffProbe result through on状态.
 * 声部谱组 stacks one 五线谱 per part and reads each part's status JSON for its scale and content height.
 * It feeds the smallest scale back to every part as 固定缩放 so their bar lines line up. The remaining
 * functions are pure helpers for clef, time signature, duration codes and row counts.
 */
package com.alsanex.ui.screens

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.screens.ScoreBackgroundColor.INSTANCE as 谱面底色
import com.alsanex.ui.screens.ScreenOrientation.INSTANCE as 屏幕方向
import org.json.JSONObject
import kotlin.math.abs

/**
 * Calls into the page are sent only after 已就绪 turns true. A full reload runs when the notes, meta
 * or tap mode change, and a lighter pass re-sends only highlight and tap mode when those change.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun 五线谱(谱: 谱面?, 段起: Int, 段长: Int, 高度: Dp = 320.dp, modifier: Modifier = Modifier, 高亮小节: Int? = null, 高亮拍: Float = 0f, 高亮音符: Boolean = false, on状态: ((String) -> Unit)? = null, 点谱模式: Boolean = false, on点谱: ((String) -> Unit)? = null, 音符JSON覆盖: String? = null, 行高: Int? = null, clef: String = "G2", 每行小节: Int = 1, 高亮音符列表: String? = null, 高亮小节们: List<Int>? = null, 格框: Boolean = false, 固定缩放: Int = 0, 音阶条: Boolean = false, 排满: Boolean = false) {
    // Holds the live WebView so the effects and disposal can reach it. The factory destroys the
    // previous instance before replacing it here.
    var 网页 by remember { mutableStateOf<WebView?>(null) }
    // Set true in onPageFinished and false on each new WebView or main-frame error. Every effect
    // returns early while it is false.
    var 已就绪 by remember { mutableStateOf(false) }
    // Bumping this value changes the key() below, so the old AndroidView is dropped and the
    // factory runs again.
    var 重建次 by remember { mutableStateOf(0) }
    var 崩了 by remember { mutableStateOf(false) }
    // Recomputed only when the score, segment or override changes. A non-null override is used
    // as-is instead of being built.
    val 音符JSON: String = remember(谱, 段起, 段长, 音符JSON覆盖) { 音符JSON覆盖 ?: 造音符JSON(谱, 段起, 段长) }
    val 底色 = 谱面底色.取()
    val 元JSON = remember(谱, 行高, clef, 每行小节, 格框, 固定缩放, 音阶条, 排满, 底色) { 造元JSON(谱, 行高, clef, 每行小节, 格框, 固定缩放, 音阶条, 排满, 底色) }
    // These let the load effect and the JS bridge read the newest highlight values and callbacks
    // without restarting the effect or rebuilding the WebView.
    val 最新高亮 by rememberUpdatedState(高亮小节)
    val 最新拍 by rememberUpdatedState(高亮拍)
    val 最新回调 by rememberUpdatedState(on状态)
    val 最新点谱 by rememberUpdatedState(on点谱)
    val 最新音符 by rememberUpdatedState(高亮音符)
    val 最新多 by rememberUpdatedState(高亮小节们)
    Box(modifier = modifier.height(高度)) {
        // 重建次 changes force a brand-new WebView
        key(重建次) {
            // The factory runs once per 重建次 value, so it resets both flags for the fresh page.
            AndroidView(factory = { ctx ->
                val wv = WebView(ctx)
                崩了 = false
                已就绪 = false
                wv.setBackgroundColor(谱面底色.取颜色())
                wv.settings.javaScriptEnabled = true
                wv.isNestedScrollingEnabled = false
                wv.isScrollContainer = false
                wv.overScrollMode = View.OVER_SCROLL_NEVER
                wv.settings.domStorageEnabled = true
                wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE; wv.settings.allowFileAccess = true
                wv.settings.allowFileAccessFromFileURLs = true; wv.settings.allowUniversalAccessFromFileURLs = true
                wv.webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                        cm?.let { Log.i("五线谱", "控制台[${it.messageLevel()}] ${it.message()} @${it.lineNumber()}") }
                        return false
                    }
                }
                wv.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        已就绪 = true
                    }
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        // Failed subresources are ignored; only a failed main page shows the retry
                        // overlay.
                        if (request?.isForMainFrame != true) return
                        // WebResourceError.errorCode needs API 23, so older devices log -999.
                        val ec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (error?.errorCode ?: -999) else -999
                        Log.i("五线谱", "加载失败 code=$ec")
                        已就绪 = false
                        崩了 = true
                    }
                }
                wv.addJavascriptInterface(点谱桥(Handler(Looper.getMainLooper())) { s -> 最新点谱?.invoke(s) }, "lianban")
                wv.loadUrl("file:///android_asset/score_renderer/index.html")
                网页?.destroy()
                网页 = wv
                Log.i("五线谱", "新建 WebView@${System.identityHashCode(wv)}")
                wv
            }, modifier = Modifier.fillMaxSize())
        }
        // Tapping the overlay clears the flag and increments 重建次, which forces a brand-new
        // WebView.
        if (崩了) {
            Box(modifier = Modifier.fillMaxSize().clickable { 崩了 = false; 重建次 += 1 }, contentAlignment = Alignment.Center) {
                Text(text = "谱面这一块刚才没画出来（内存不足）。点这里重试", modifier = Modifier.padding(horizontal = 16.dp), color = ThemeTextHint, fontSize = 12.5.sp, textAlign = TextAlign.Center)
            }
        }
    }
    // Destroys whichever WebView is current when this composable leaves composition.
    DisposableEffect(Unit) {
        onDispose { 网页?.destroy() }
    }
    // The calls run in this order: meta, score, tap mode, highlight, then the probe whose result
    // goes to on状态. The highlight is re-applied here because reloading the score happens without
    // the highlight effect re-running.
    LaunchedEffect(已就绪, 音符JSON, 元JSON, 点谱模式) {
        val w = 网页 ?: return@LaunchedEffect
        if (!已就绪) return@LaunchedEffect
        // Used only for the log. Every event has one "bar" key, so 5 bar keys with 1 rest logs 音=4
        // 休止=1.
        val 音数 = Regex("\"bar\":").findAll(音符JSON).count(); val 休 = Regex("\"isRest\":true").findAll(音符JSON).count()
        Log.i("五线谱", "喂谱: 每行小节=$每行小节 音=${音数 - 休} 休止=$休 元=$元JSON")
        w.evaluateJavascript("setNotationMeta(${元JSON})", null)
        // Wrapping loadScore in a try/catch IIFE makes a JS exception come back as an "ERR:"
        // string in the log.
        w.evaluateJavascript("(function(){try{loadScore(${音符JSON});return 'ok';}catch(e){return 'ERR:'+(e&&e.message?e.message:e);}})()") { r -> Log.i("五线谱", "loadScore: $r") }
        w.evaluateJavascript("if (typeof __tapMode === 'function') __tapMode($点谱模式)", null)
        val 高亮 = 最新高亮
        // A non-empty multi-bar list takes precedence over the single-bar highlight. A null bar is
        // sent as -1.
        if (!最新多.isNullOrEmpty()) {
            w.evaluateJavascript("if (typeof highlightBars === 'function') highlightBars([${最新多!!.joinToString(",")}])") { }
        } else {
            val 函数 = if (最新音符) "highlightNoteAt" else "highlightBar"
            w.evaluateJavascript("if (typeof $函数 === 'function') $函数(${高亮 ?: -1}, $最新拍)", null)
        }
        w.evaluateJavascript("__staffProbe()") { r -> if (r != null) 最新回调?.invoke(r) }
    }
    // Sends the note-list highlight whenever the list or the notes change, and does nothing while
    // the list is null.
    LaunchedEffect(已就绪, 高亮音符列表, 音符JSON) { val w = 网页 ?: return@LaunchedEffect; if (!已就绪) return@LaunchedEffect; val 列表 = 高亮音符列表 ?: return@LaunchedEffect; w.evaluateJavascript("if (typeof highlightNotesAt === 'function') highlightNotesAt($列表)") { } }
    // Keyed on the highlight inputs themselves, so moving the highlight does not reload the score.
    LaunchedEffect(已就绪, 高亮小节, 高亮拍, 点谱模式, 高亮音符, 高亮小节们) {
        val w = 网页 ?: return@LaunchedEffect
        if (!已就绪) return@LaunchedEffect
        w.evaluateJavascript("if (typeof __tapMode === 'function') __tapMode($点谱模式)", null)
        if (!高亮小节们.isNullOrEmpty()) {
            w.evaluateJavascript("if (typeof highlightBars === 'function') highlightBars([${高亮小节们.joinToString(",")}])", null)
        } else {
            val 函数 = if (高亮音符) "highlightNoteAt" else "highlightBar"
            w.evaluateJavascript("if (typeof $函数 === 'function') $函数(${高亮小节 ?: -1}, $高亮拍)", null)
        }
        w.evaluateJavascript("__staffProbe()") { r -> if (r != null) 最新回调?.invoke(r) }
    }
}

/**
 * Falls back to a single 五线谱 when there are fewer than two parts. Otherwise it splits 高度 evenly
 * across parts, labels the main part, and unifies scale across them.
 */
@Composable
fun 声部谱组(谱: 谱面?, 段起: Int, 段长: Int, 高度: Dp, 每行小节: Int = 1, 行高: Int? = null, 主练声部: Int = 1, modifier: Modifier = Modifier, on状态: ((String) -> Unit)? = null, 点谱模式: Boolean = false, on点谱: ((Int, String) -> Unit)? = null, 高亮声部: Int? = null, 高亮小节: Int? = null, 高亮拍: Float = 0f, 高亮音符: Boolean = false, 高亮小节们: List<Int>? = null, 排满: Boolean = false, on内容高: ((Int) -> Unit)? = null) {
    val 声部们 = 谱?.声部们.orEmpty()
    if (声部们.size < 2) {
        // With one staff, taps are reported as part 1, and the content height is parsed from the
        // status string.
        val 单点谱: ((String) -> Unit)? = if (on点谱 != null) { s -> on点谱(1, s) } else null
        val 单状态: (String) -> Unit = { s ->
            if (on内容高 != null) { val 高 = 解析内容高(s); if (高 != null) on内容高(高) }
            on状态?.invoke(s)
        }
        五线谱(谱 = 谱, 段起 = 段起, 段长 = 段长, 高度 = 高度, modifier = modifier, 高亮小节 = 高亮小节, 高亮拍 = 高亮拍, 高亮音符 = 高亮音符, on状态 = 单状态, 点谱模式 = 点谱模式, on点谱 = 单点谱, 行高 = 行高, clef = 谱?.clef ?: "G2", 每行小节 = 每行小节, 高亮小节们 = 高亮小节们, 排满 = 排满); return
    }
    // Example: 320.dp across 2 parts gives 160.dp each.
    val 分高 = 高度 / 声部们.size
    // Keyed by part number, so a later report from the same part overwrites its earlier one.
    val 报告缩放 = remember { SnapshotStateMap<Int, Int>() }
    val 报告内容高 = remember { SnapshotStateMap<Int, Int>() }
    var 统一缩放 by remember { mutableStateOf(0) }
    // Waits until every part has reported a height, then reports the tallest to on内容高.
    LaunchedEffect(报告内容高.size, 报告内容高.values.toList()) {
        if (报告内容高.size >= 声部们.size) {
            val 最高 = 报告内容高.values.maxOrNull() ?: return@LaunchedEffect
            if (最高 > 0) on内容高?.invoke(最高)
        }
    }
    // every part uses the smallest reported scale so that bar lines line up
    LaunchedEffect(报告缩放.size, 报告缩放.values.toList()) {
        if (报告缩放.size >= 声部们.size) {
            // Ignores values outside 1..100. With reports of 80 and 65, 统一缩放 becomes 65 and is
            // passed back to every part as 固定缩放. It starts at 0.
            val 缩 = 报告缩放.values.filter { it in 1..100 }.minOrNull() ?: return@LaunchedEffect
            if (缩 != 统一缩放) {
                统一缩放 = 缩
                Log.i("声部谱组", "统一缩放=$缩%（两条谱的小节线对齐用）")
            }
        }
    }
    Column(modifier = modifier.fillMaxWidth()) {
        声部们.forEach { 声 ->
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(text = 声.名 + (if (声.号 == 主练声部) "（主练）" else ""), color = if (声.号 == 主练声部) Primary else ThemeTextHint, fontSize = 11.sp, fontWeight = if (声.号 == 主练声部) FontWeight.Medium else FontWeight.Normal)
            }
            val 谱号 = 声.谱?.clef ?: "G2"
            val 点谱: ((String) -> Unit)? = if (on点谱 != null) { s -> on点谱(声.号, s) } else null
            // A null 高亮声部 means every part shows the highlight.
            val 是高亮声部 = 高亮声部 == null || 高亮声部 == 声.号
            五线谱(谱 = 声.谱, 段起 = 段起, 段长 = 段长, 高度 = 分高, modifier = Modifier.fillMaxWidth(), 高亮小节 = if (是高亮声部) 高亮小节 else null, 高亮拍 = if (是高亮声部) 高亮拍 else 0f, 高亮音符 = 高亮音符 && 是高亮声部, on状态 = { s ->
                val 净 = s.replace("\\\"", "\"").trim('"')
                runCatching {
                    val o = JSONObject(净)
                    // A missing 缩放 defaults to 100, which is in range and is recorded.
                    val 缩 = o.optInt("缩放", 100)
                    if (缩 in 1..100) 报告缩放[声.号] = 缩
                    o.optJSONObject("视口")?.let { vp ->
                        val 高 = vp.optInt("内容高", 0)
                        if (高 > 0) 报告内容高[声.号] = 高
                    }
                }
                if (声.号 == 声部们.first().号) on状态?.invoke(s)
            }, 点谱模式 = 点谱模式, on点谱 = 点谱, 行高 = 行高, clef = 谱号, 每行小节 = 每行小节, 高亮小节们 = if (是高亮声部) 高亮小节们 else null, 固定缩放 = 统一缩放, 排满 = 排满)
        }
    }
}

/**
 * Accepts G, C or F followed by one or two digits, and anything else yields "G2". Examples: " F4 "
 * gives "F4", "G" gives "G2", "Gx" gives "G2".
 */
fun 谱号安全(clef: String): String {
    val s = clef.trim()
    if (s.length !in 2..3 || s[0] !in "GCF") return "G2"
    val rest = s.substring(1)
    if (rest.any { it !in '0'..'9' }) return "G2"
    return s
}

/**
 * Takes the number after the last "/" and clamps it to 2..16; no slash or a non-number gives 4.
 * Examples: "6/8" gives 8 and "3/32" gives 16.
 */
fun 拍号分母(谱: 谱面?): Int = 谱?.拍号?.let { ts -> if (!ts.contains("/")) 4 else ts.split("/").last().trim().toIntOrNull()?.coerceIn(2, 16) ?: 4 } ?: 4

/**
 * The first threshold met wins. Examples: 1.5 gives "qd", 0.75 gives "8d", and 0.25 gives "16".
 */
fun vf时值(beats: Float): String = when { beats >= 4f -> "w"; beats >= 3f -> "hd"; beats >= 2f -> "h"; beats >= 1.5f -> "qd"; beats >= 1f -> "q"; beats >= 0.75f -> "8d"; beats >= 0.5f -> "8"; else -> "16" }

/**
 * Example: 360.dp / 100.dp is 3.6, truncated to 3, then clamped to 1..maxPerRow. A non-positive
 * width returns 1.
 */
fun 自适应每行(availableWidth: Dp, barWidth: Dp, maxPerRow: Int = 4): Int {
    if (availableWidth.value <= 0f || barWidth.value <= 0f) return 1
    return (availableWidth / barWidth).toInt().coerceIn(1, maxPerRow.coerceAtLeast(1))
}

/**
 * Once 屏幕方向 has a recorded value it wins. Otherwise landscape means width greater than height, so
 * a square screen counts as portrait.
 */
@Composable
fun 横屏(): Boolean {
    val 已记 = 屏幕方向.已记.value
    val 横 = 屏幕方向.横.value
    if (已记) return 横
    val c = LocalConfiguration.current
    return c.screenWidthDp > c.screenHeightDp
}

/**
 * Returns null on bad JSON, a missing 视口, or a height of 0 or less.
 */
fun 解析内容高(状态: String): Int? = runCatching {
    val 净 = 状态.replace("\\\"", "\"").trim('"')
    JSONObject(净).optJSONObject("视口")?.optInt("内容高", 0)?.takeIf { it > 0 }
}.getOrNull()

/**
 * Builds the JSON by concatenation. Optional keys are appended only when set, and the defaults are
 * 4 beats and 0 fifths.
 */
fun 造元JSON(谱: 谱面?, 行高: Int? = null, clef: String = "G2", 每行小节: Int = 1, 格框: Boolean = false, 固定缩放: Int = 0, 音阶条: Boolean = false, 排满: Boolean = false, 底色: String? = null): String {
    val bpm = 谱?.每小节拍数 ?: 4; val bu = 拍号分母(谱); val fifths = 谱?.调号 ?: 0
    val lh = if (行高 != null && 行高 > 0) ",\"lineH\":$行高" else ""; val tm = if (谱 != null && 谱.小节数 > 0) ",\"总小节\":${谱.小节数}" else ""
    val 现指法 = if (音阶条) ",\"音阶条\":1" else ""
    val 满 = if (排满) ",\"排满\":1" else ""
    // perRow is written only when above 1, and is capped at 8.
    val 多 = if (每行小节 > 1) ",\"perRow\":${每行小节.coerceIn(1, 8)}" else ""
    val 框 = if (格框) ",\"格框\":1" else ""
    // Flattens every note of the whole score, not just the segment, into (bar number, beat) pairs,
    // and uses 起/止 as indices into that list. Pairs out of range or with 止 ≤ 起 are skipped, and
    // the key is left out if none remain.
    val sc = if (谱 != null && 谱.连音线.isNotEmpty()) { val 全 = ArrayList<Pair<Int, Float>>(); 谱.小节.forEach { 节 -> 节.音.forEach { 全.add(节.号 to it.拍) } }; val sb = StringBuilder(); 谱.连音线.forEach { t -> if (t.起 < 0 || t.止 >= 全.size || t.止 <= t.起) return@forEach; val a = 全[t.起]; val b = 全[t.止]; if (sb.isNotEmpty()) sb.append(','); sb.append("{\"b1\":${a.first},\"f1\":${a.second},\"b2\":${b.first},\"f2\":${b.second},\"类\":${t.类}}") }; if (sb.isEmpty()) "" else ",\"连音线\":[$sb]" } else ""
    // JSONObject.quote escapes the colour string. A blank colour adds no key.
    val bg = if (底色 != null && 底色.isNotBlank()) ",\"bg\":${JSONObject.quote(底色)}" else ""
    return "{\"beatsPerMeasure\":$bpm,\"beatUnit\":$bu,\"fifths\":$fifths,\"clef\":\"${谱号安全(clef)}\"$bg$lh$tm$现指法$满$多$框$sc}"
}

fun 造音符JSON(谱: 谱面?, 段起: Int, 段长: Int): String {
    if (谱 == null) return "[]"; 拍号分母(谱)
    val sb = StringBuilder("[")
    var 三连号 = 0
    // Within each bar, notes and rests are merged and sorted by beat so triplet runs are found in
    // play order.
    谱.段(段起, 段长).forEach { 节 ->
        val ev = ArrayList<Triple<Float, 谱音?, Float>>(节.音.size + 节.休止.size); 节.音.forEach { ev.add(Triple(it.拍, it, it.时值)) }
        节.休止.forEach { ev.add(Triple(it.拍, null, it.时值)) }; ev.sortBy { it.first }
        // The counter also advances once per bar, so triplet ids stay unique across the segment.
        // In the first bar a triplet gets id 2.
        三连号++
        // exactly three consecutive third-beat events form a triplet and share one id
        val 三连 = IntArray(ev.size)
        var i = 0
        while (i < ev.size) {
            // Durations within 0.02 of 1/3 form a run, and only a run of exactly three gets an id.
            // [1/3,1/3,1/3,1] tags the first three, while six in a row are left untagged.
            if (abs(ev[i].third - 1f / 3f) <= 0.02f) {
                var j = i
                while (j < ev.size && abs(ev[j].third - 1f / 3f) <= 0.02f) j++
                if (j - i == 3) {
                    三连号++
                    while (i < j) { 三连[i] = 三连号; i++ }
                }
                i = j
                continue
            }
            i++
        }
        ev.forEachIndexed { k, (拍, n, dur) ->
            val 在三连 = 三连[k] > 0
            // Triplet members are always sent as "8"; other events use vf时值.
            val code = if (在三连) "8" else vf时值(dur)
            // Rests carry midi -1 and name "R", and take their beat from the merged event.
            if (n == null) {
                sb.append("{\"midi\":-1,\"isRest\":true,\"noteName\":\"R\",\"duration\":\"").append(code).append('"')
                if (在三连) sb.append(",\"tuplet\":").append(三连[k])
                sb.append(",\"bar\":").append(节.号).append(",\"beat\":").append(拍)
            } else {
                sb.append("{\"midi\":").append(n.midi).append(",\"noteName\":").append(JSONObject.quote(n.音名.toString())).append(",\"duration\":\"").append(code).append("\",\"acc\":").append(JSONObject.quote(n.临时.toString()))
                sb.append(if (n.倚音.isNotBlank()) ",\"grace\":${JSONObject.quote(n.倚音.toString())}" else "")
                // A midis array is written only for chords with more than one pitch.
                if (n.midis.size > 1) sb.append(",\"midis\":[").append(n.midis.joinToString(",")).append("]")
                if (在三连) sb.append(",\"tuplet\":").append(三连[k])
                sb.append(",\"bar\":").append(节.号).append(",\"beat\":").append(n.拍)
            }
            sb.append("},")
        }
    }
    // Drops the trailing comma. With no events the buffer is just "[", so the result is "[]".
    if (sb.length > 1) sb.setLength(sb.length - 1)
    return sb.append(']').toString()
}
