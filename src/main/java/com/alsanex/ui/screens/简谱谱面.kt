/*
 * Turns a range of measures of a 谱面 into a JSON string and shows it through a bundled HTML page in
 * a WebView. buildScoreJson walks the range's notes and rests, and pack turns each one into an
 * entry. pack uses degreeAndOctave for the pitch and measureBeats for the measure's beat count,
 * and a shared counter gives each entry its order number. The composable hands the JSON to the
 * page three times: spliced into the HTML text before loading, again when the page finishes, and
 * again on each update. Taps in the page reach the latest on点谱 through the lianban bridge.
 */
package com.alsanex.ui.screens

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

//! 把乐谱的一段组装成简谱引擎(jianpu.html)使用的 JSON 数据
private fun buildScoreJson(
    score: 谱面, start: Int, length: Int, alignStart: Int?, measuresPerLine: Int, highlight: Int? = null
): String {
    // Pitch-class offset of the tonic from C, kept in 0..11 even for a negative 调号: 1 gives 7, and
    // -1 gives (-7 % 12 + 12) % 12 = 5.
    val keyShift = ((score.调号 * 7) % 12 + 12) % 12
    // Semitone offsets of the seven major-scale degrees above the tonic.
    val scale = intArrayOf(0, 2, 4, 5, 7, 9, 11)
    // Places the tonic in the octave that starts at midi 60; degreeAndOctave counts octave offsets
    // from here.
    val tonic = keyShift + 60
    val 音符 = JSONArray()
    // Running entry index shared by every pack call, so 序号 keeps growing across measures.
    val denCounter = Ref.IntRef()
    // Maps measure number to time signature; if a measure appears twice, the later pair is kept.
    val 升降 = score.变拍号.associate { it.first to it.second }
    score.段(start, length).forEach { ms ->
        ms.音.forEach { n ->
            pack(denCounter, 音符, keyShift, scale, tonic, n.时值, n.拍, n.midi, false,
                n.连, n.记号, n.临时, n.倚音, ms.号,
                measureBeats(score, 升降, ms.号), n.三连音)
        }
        // Rests are packed after all notes of their measure, so within a measure 序号 does not
        // follow beat order.
        ms.休止.forEach { r ->
            pack(denCounter, 音符, keyShift, scale, tonic, r.时值, r.拍, 0, true,
                bar = ms.号, beats = measureBeats(score, 升降, ms.号))
        }
    }
    val dataObj = JSONObject().apply {
        put("每小节拍", score.每小节拍数)
        put("每行小节", measuresPerLine)
        // The signature is sent only when it is present and not "0/0".
        if (score.拍号.isNotBlank() && score.拍号 != "0/0") put("拍号", score.拍号)
        if (alignStart != null) put("对齐起", alignStart)
        if (highlight != null) put("高亮", highlight)
        // True when the range reaches the last measure, e.g. start 5 and length 4 on an 8-measure
        // score give 8 >= 8.
        put("结束", start + length - 1 >= score.小节数)
        val 力度Arr = org.json.JSONArray()
        score.力度.forEach { d -> 力度Arr.put(JSONObject().apply { put("小", d.first); put("文", d.second) }) }
        // Each optional array is added only when it is non-empty, so a missing key means there are
        // none.
        if (力度Arr.length() > 0) put("力度", 力度Arr)
        val 渐强Arr = org.json.JSONArray()
        score.渐强渐弱.forEach { c -> 渐强Arr.put(JSONObject().apply { put("小", c.first); put("向", c.second) }) }
        if (渐强Arr.length() > 0) put("渐强", 渐强Arr)
        val 连线Arr = org.json.JSONArray()
        score.连音线.forEach { s -> 连线Arr.put(JSONObject().apply { put("起", s.起); put("止", s.止); put("类", s.类) }) }
        if (连线Arr.length() > 0) put("连线", 连线Arr)
        put("音符", 音符)
        val 变拍Arr = org.json.JSONArray()
        score.变拍号.forEach { p -> 变拍Arr.put(JSONObject().apply { put("小", p.first); put("拍", p.second) }) }
        if (变拍Arr.length() > 0) put("变拍", 变拍Arr)
        // ! 反复/跳房子：传给前端
        val 反复Arr = org.json.JSONArray()
        score.反复.forEach { p -> 反复Arr.put(JSONObject().apply{ put("起", p.first); put("止", p.second) }) }
        if (反复Arr.length() > 0) put("反复", 反复Arr)
        val 跳房Arr = org.json.JSONArray()
        score.跳房子.forEach { p -> 跳房Arr.put(JSONObject().apply{ put("小", p.first); put("序", p.second) }) }
        if (跳房Arr.length() > 0) put("跳房子", 跳房Arr)
    }
    return dataObj.toString()
}

//! 按主音把midi算成(度0-6, 八度偏移) + 临时记号(半音，不在大调内为非0)
private fun degreeAndOctave(keyShift: Int, scale: IntArray, tonic: Int, midi: Int): IntArray {
    // Math.floorMod keeps the pitch class in 0..11 for any midi value.
    val semi = Math.floorMod(midi, 12)
    var best = 0
    var bestSemi = 99
    for (i in 0 until 7) {
        val s = scale[i] + keyShift
        // Folds the signed distance to this degree into -5..6 so the nearest degree wins; the
        // strict comparison keeps the lower degree on a tie. With keyShift 0, midi 61 is 1 from
        // degree 0 and -1 from degree 1, so it becomes degree 0 with 变 1.
        var d = ((semi - s) % 12 + 12) % 12
        if (d > 6) d -= 12
        if (kotlin.math.abs(d) < kotlin.math.abs(bestSemi)) { bestSemi = d; best = i }
    }
    // Removing the accidental before dividing gives the octave of the natural degree; midi 59 in C
    // is degree 6 with floorDiv(-1, 12) = -1.
    val octave = Math.floorDiv(midi - tonic - bestSemi, 12)
    return intArrayOf(best, octave, bestSemi)
}

//! 是否为带附点的时值
private fun isDottedDuration(d: Float): Boolean =
    kotlin.math.abs(d - 1.5f) < 0.01f || kotlin.math.abs(d - 3f) < 0.01f ||
    kotlin.math.abs(d - 6f) < 0.01f || kotlin.math.abs(d - 0.75f) < 0.01f || kotlin.math.abs(d - 0.375f) < 0.01f

/** 该小节生效的每小节拍数（按变拍号累计） */
private fun measureBeats(score: 谱面, 升降: Map<Int, String>, measure: Int): Int {
    var bpm = score.每小节拍数
    // The last change at or before the measure wins. Only the numerator is read, and an unparsable
    // one is skipped, so "3/4" at measure 5 gives 3 for measure 5 and every later one.
    for (m in 1..measure) {
        val ts = 升降[m]
        if (ts != null) { val n = ts.substringBefore("/").toIntOrNull(); if (n != null) bpm = n }
    }
    return bpm
}

//! 组装一个音符项（含倚音/临时记号）
private fun pack(denCounter: Ref.IntRef, arr: JSONArray, keyShift: Int, scale: IntArray, tonic: Int,
                 duration: Float, beat: Float, midi: Int, rest: Boolean,
                 beam: Int = 0, marks: List<String> = emptyList(), accidental: String = "",
                 graceNote: String = "", bar: Int = 0, beats: Int = 0, triplet: Int = 0) {
    val d = JSONObject()
    d.put("小", bar)
    d.put("小节拍", beats)
    if (marks.isNotEmpty()) { val ma = org.json.JSONArray(); marks.forEach { ma.put(it) }; d.put("记号", ma) }
    if (accidental.isNotEmpty()) d.put("临", accidental)
    if (graceNote.isNotEmpty()) {
        // A grace note name that cannot be converted is dropped instead of failing the entry.
        val go = 音名转midi(graceNote)
        if (go != null) { val t = degreeAndOctave(keyShift, scale, tonic, go); d.put("倚n", t[0] + 1); d.put("倚o", t[1]) }
    }
    // Rests carry degree 0 and get no midi key.
    if (rest) { d.put("n", 0); d.put("oct", 0); d.put("变", 0) }
    else { val t = degreeAndOctave(keyShift, scale, tonic, midi); d.put("n", t[0] + 1); d.put("oct", t[1]); d.put("变", t[2]) }
    // 1.5 gives 4 with dot 1; 3 up to 4 gives 2; 4 or more gives 1.
    d.put("dur", if (duration >= 4f) 1 else if (duration >= 3f) 2 else if (duration >= 1f) 4 else if (duration >= 0.5f) 8 else 16)
    // For example, 0.75 gives dur 8 with dot 1.
    d.put("dot", if (isDottedDuration(duration)) 1 else 0)
    val trip3 = duration * 3f
    // An explicit triplet count wins. Otherwise a duration whose triple rounds to 1 or 2, such as
    // one third or two thirds of a beat, is marked; 1.0 gives 3 and is not marked.
    val isTriplet = if (triplet > 0) 1 else if (kotlin.math.abs(trip3 - trip3.roundToInt()) < 0.02f) if (trip3.roundToInt() in 1..2) 1 else 0 else 0
    d.put("三", isTriplet)
    d.put("拍", beat)
    d.put("时值", duration)
    // The beam flag is zeroed for rests.
    d.put("连", if (rest) 0 else beam)
    d.put("序号", denCounter.element)
    if (!rest) d.put("midi", midi)
    arr.put(d)
    // Incremented after the entry is added, so the first entry has 序号 0.
    denCounter.element++
}

//! 传入乐谱，交给 assets 里的简谱引擎(jianpu.html)在 WebView 中渲染
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun 简谱谱面(
    谱: 谱面,
    段起: Int = 1,
    段长: Int = 谱.小节数,
    对齐起: Int? = 谱.对齐起,
    每行小节: Int = 2,
    高度: Dp = 240.dp,
    modifier: Modifier = Modifier,
    高亮: Int? = null,
    on点谱: ((String) -> Unit)? = null,
) {
    // Rebuilt only when one of these keys changes.
    val json = remember(谱, 段起, 段长, 对齐起, 每行小节, 高亮) {
        buildScoreJson(谱, 段起, 段长, 对齐起, 每行小节, 高亮)
    }
    // The bridge is created once in factory, so it reads the callback through this State to reach
    // the latest lambda.
    val 回调 = rememberUpdatedState(on点谱)
    // update runs on recomposition and re-sends the current json to the loaded page; the guard
    // makes it do nothing until the page defines window.谱面.
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                // Page scripts reach JianpuTapBridge.tap under the name lianban.
                addJavascriptInterface(JianpuTapBridge(回调), "lianban")
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                setBackgroundColor(0xFFFFFFFF.toInt())
                // A missing or unreadable asset yields an empty page instead of an exception.
                val html = runCatching {
                    ctx.assets.open("jianpu/jianpu.html").bufferedReader().use { it.readText() }
                }.getOrDefault("")
                // ! 注入乐谱数据
                val withData = if (html.isNotBlank())
                    // Replaces the placeholder call in the page text; if the placeholder is
                    // absent, the HTML loads unchanged and ScorePageClient supplies the data after
                    // load.
                    html.replace("window.谱面(数据);", "window.谱面($json);") else html
                webViewClient = ScorePageClient(json)
                // The base URL lets relative paths in the page resolve inside the jianpu asset
                // folder.
                loadDataWithBaseURL("file:///android_asset/jianpu/", withData, "text/html", "UTF-8", null)
            }
        },
        update = { wv ->
            wv.evaluateJavascript("if(typeof window.谱面==='function'){try{window.谱面($json)}catch(e){}}", null)
        },
    )
}
