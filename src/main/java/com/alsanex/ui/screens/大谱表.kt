/*
 * Renders several parts as one grand staff in a Compose layout by hosting a WebView that loads a
 * bundled HTML page and feeding it a JSON score. 造大谱表JSON builds that JSON from the parts, the bar
 * window and the highlight options, and uses 时值记号 to turn each note's beat length into a duration
 * symbol. The composable waits for the page to finish loading, then calls the page's loadGrand and
 * a probe function. Page height comes back through the probe result or the "lianban" bridge, and
 * note taps come back through the bridge to on点谱.
 */
package com.alsanex.ui.screens

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 用 WebView 加载 score_renderer/grand.html 渲染多声部大谱表；少于两个声部时不显示。
 * 页面实测高度回报后替换传入的高度。
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun 大谱表(
    声部们: List<声部谱面>,
    段起: Int,
    段长: Int,
    高度: Dp,
    拍号: String = "4/4",
    调号: Int = 0,
    每行小节: Int = 0,
    主练声部: Int = 1,
    modifier: Modifier = Modifier,
    点谱模式: Boolean = true,
    on点谱: ((Int, String) -> Unit)? = null,
    高亮小节: Int? = null,
    高亮拍: Float = 0f,
    高亮声部: Int? = null,
    高亮音符: Boolean = false,
    高亮小节们: List<Int>? = null,
    深色: Boolean = true,
    底色: String = "#0B0B14"
) {
    // Returning before any state is remembered means fewer than two parts composes nothing and
    // creates no WebView.
    if (声部们.size < 2) return
    // Filled once by the factory so the effect below can reach the WebView.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Becomes true in onPageFinished; the effect is keyed on it, so the score is only pushed once
    // the page's scripts exist.
    val ready = remember { mutableStateOf(false) }
    // Height reported by the page, in dp; 0 means not yet measured, so the passed 高度 is used
    // instead.
    val measuredHeight = remember { mutableStateOf(0f) }
    // Keyed on every input of the JSON, so a new string, and with it a new effect run, appears
    // only when one of these changes.
    val json = remember(声部们, 段起, 段长, 每行小节, 调号, 拍号,
        高亮小节, 高亮拍, 高亮声部, 高亮音符, 高亮小节们, 深色, 底色) {
        造大谱表JSON(声部们, 段起, 段长, 拍号, 调号, 每行小节,
            高亮小节, 高亮拍, 高亮声部, 高亮音符, 高亮小节们, 深色, 底色)
    }
    // The bridge lambda is created once in the factory; reading through this state lets it call
    // the newest on点谱 rather than the one captured at first composition.
    val latestCallback = rememberUpdatedState(on点谱)
    val latestReady = rememberUpdatedState(ready.value)
    // For example, a measured 246f gives a 246.dp box; before any measurement the box uses 高度.
    val boxHeight = if (measuredHeight.value > 0f) measuredHeight.value.dp else 高度

    Box(modifier.height(boxHeight)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    // Transparent so whatever is behind the Box shows where the page does not
                    // paint.
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    settings.javaScriptEnabled = true
                    // 允许 file:///android_asset 页面加载本地子资源
                    settings.allowFileAccess = true
                    settings.allowFileAccessFromFileURLs = true
                    settings.allowUniversalAccessFromFileURLs = true
                    // Scrolling is switched off so the staff grows to the measured height instead
                    // of scrolling inside the Box.
                    isNestedScrollingEnabled = false
                    isScrollContainer = false
                    overScrollMode = View.OVER_SCROLL_NEVER
                    webChromeClient = object : WebChromeClient() {
                        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                            // Forwards page console output to logcat; returning true marks the
                            // message as handled.
                            Log.i("大谱表页", "[${message?.messageLevel()}] ${message?.message()} @${message?.lineNumber()}")
                            return true
                        }
                    }
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            ready.value = true
                        }
                    }
                    // JS 桥：点谱回传 + 页面高度回报
                    addJavascriptInterface(
                        大谱表桥(
                            Handler(Looper.getMainLooper()),
                            { s ->
                                Log.i("大谱表", "点谱回传: $s")
                                // Takes the part number from the tap JSON's 声部 field; a missing
                                // field or unparsable text falls back to part 1, and the raw
                                // string is passed on unchanged.
                                val p = runCatching { JSONObject(s).optInt("声部", 1) }.getOrDefault(1)
                                latestCallback.value?.invoke(p, s)
                            },
                            { h ->
                                if (h > 60f) measuredHeight.value = h + 6f
                                // The check above ignores reports of 60 or less and pads larger
                                // ones by 6, so 240 becomes 246.
                                Log.i("大谱表", "高度: $h")
                            }
                        ), "lianban")
                    // The bridge is added before loading because an added interface only reaches
                    // page scripts from the next load on.
                    loadUrl("file:///android_asset/score_renderer/grand.html")
                    webView.value = this
                }
            }
        )

        // Runs again whenever readiness or the JSON changes.
        LaunchedEffect(ready.value, json) {
            if (!ready.value) return@LaunchedEffect
            val wv = webView.value ?: return@LaunchedEffect
            // json 来源：造大谱表JSON（乐谱模型 → 字符串）
            wv.evaluateJavascript("if (typeof loadGrand==='function') loadGrand($json)", null)
            Log.i("大谱表", "喂谱: ${json.take(160)}…")
            // evaluateJavascript hands back a JSON-encoded result, so an object string returned by
            // the probe arrives quoted, with its inner quotes escaped.
            wv.evaluateJavascript("(typeof __grandProbe==='function'?__grandProbe():'(no probe)')",
                object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        Log.i("大谱表", "探针: $value")
                        val raw = value ?: return
                        // Undoing the escaped quotes and trimming the outer quotes recovers the
                        // object, e.g. a result of {"高":240} in quotes yields 240; "(no probe)"
                        // fails to parse and gives 0.0.
                        val unescaped = raw.replace("\\\"", "\"")
                        val h = runCatching { JSONObject(unescaped.trim('"')).optDouble("高", 0.0) }.getOrDefault(0.0)
                        // Same threshold and padding as the bridge height report.
                        if (h > 60) measuredHeight.value = h.toFloat() + 6f
                    }
                })
        }
    }
}

// 时值（拍数）→ 时值记号
fun 时值记号(d: Float, 拍号: String): String {
    val beatUnit = 拍号.substringAfter('/', "4").toFloatOrNull() ?: 4f
    val m = listOf(
        4f to "w", 3f to "h.", 2f to "h", 1.5f to "q.", 1f to "q",
        0.75f to "8.", 0.5f to "8", 0.375f to "16.",
        0.25f to "16", 0.125f to "32", 0.1875f to "32.",
        0.0625f to "64"
    )
    // Table entries are at least 0.0625 apart, so with a 0.02 tolerance at most one matches, e.g.
    // 0.74 gives "8."; an unmatched length such as 0.6 gives "q".
    return m.firstOrNull { abs(d - it.first) < 0.02f }?.second ?: "q"
}

fun 造大谱表JSON(
    声部们: List<声部谱面>,
    段起: Int,
    段长: Int,
    拍号: String,
    调号: Int,
    每行小节: Int,
    高亮小节: Int? = null,
    高亮拍: Float = 0f,
    高亮声部: Int? = null,
    高亮音符: Boolean = false,
    高亮小节们: List<Int>? = null,
    深色: Boolean = true,
    底色: String = "#0B0B14"
): String {
    val root = JSONObject()
    // A blank signature is sent as "4/4".
    root.put("拍号", 拍号.ifBlank { "4/4" })
    root.put("调号", 调号)
    root.put("起小节", 段起)
    root.put("每行小节", 每行小节)
    // Numerator of the signature; "3/4" gives 3, and text without a slash or with a non-numeric
    // numerator gives 4.
    root.put("每小节拍数", 拍号.substringBefore('/', "4").toIntOrNull() ?: 4)
    root.put("深色", 深色)
    root.put("底色", 底色)
    // Optional highlight keys are left out rather than written as null; 高亮拍 of 0 or less is
    // omitted.
    if (高亮小节 != null) root.put("高亮小节", 高亮小节)
    if (高亮拍 > 0f) root.put("高亮拍", 高亮拍)
    if (高亮声部 != null) root.put("高亮声部", 高亮声部)
    if (高亮音符) root.put("高亮音符", true)
    if (!高亮小节们.isNullOrEmpty()) {
        val arr = JSONArray()
        for (m in 高亮小节们) arr.put(m)
        root.put("黄块们", arr)
    }
    // The bar count comes from the first part only.
    val smById = 声部们.firstOrNull()?.谱?.小节?.size ?: 0
    // Treating smById as the last bar number: 32 bars, 段起 5, 段长 8 gives min(8, 28) = 8; 段起 30
    // gives 3; 段长 0 sends all 32.
    root.put("小节数", if (段长 > 0) min(段长, max(0, smById - 段起 + 1)) else smById)

    val arr = JSONArray()
    for (pp in 声部们) {
        // Parts without 谱 are skipped, so the output can list fewer parts than were passed in.
        val ps = pp.谱 ?: continue
        val p = JSONObject()
        p.put("号", pp.号)
        p.put("clef", ps.clef)
        val barsArr = JSONArray()
        for (b in ps.小节) {
            // Bars are kept by number in the range from 段起 up to but not including 段起+段长, e.g. 5
            // through 12 for 段起 5 and 段长 8; 段长 of 0 or less keeps every bar from 段起 on.
            if (b.号 < 段起) continue
            if (段长 > 0 && b.号 >= 段起 + 段长) continue
            val m = JSONObject()
            m.put("号", b.号)
            val nArr = JSONArray()
            for (n in b.音) {
                val no = JSONObject()
                no.put("midi", n.midi)
                no.put("时值", n.时值)   // 原始时值（拍数）
                no.put("拍", n.拍)
                // The symbol is derived from the note's raw beat length, with the part's own 拍号
                // passed along.
                no.put("dur", 时值记号(n.时值, ps.拍号))
                nArr.put(no)
            }
            m.put("音", nArr)
            barsArr.put(m)
        }
        p.put("小节", barsArr)
        arr.put(p)
    }
    root.put("声部们", arr)
    return root.toString()
}
