/*
 * Sends the current highlight request to the score WebView as JavaScript and then runs
 * __staffProbe, passing its result to the latest callback. Tap mode is always set first. Then
 * exactly one branch runs: a non-empty bar list highlights several bars, a null single bar clears
 * the bar highlight, and otherwise one bar is highlighted at a beat. Nothing runs until a WebView
 * exists and the ready flag is set.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun highlightCoroutine(
    点谱模式: Boolean,
    高亮小节们: List<Int>?,
    高亮小节: Int?,
    高亮音符: Boolean,
    高亮拍: Float,
    网页: MutableState<WebView?>,
    已就绪: MutableState<Boolean>,
    最新回调: State<((String) -> Unit)?>,
) {
    val wv = 网页.value ?: return
    // Requests made before the page is ready are dropped, not queued.
    if (!已就绪.value) return
    wv.evaluateJavascript("if (typeof __tapMode === 'function') __tapMode($点谱模式)", null)
    when {
        !高亮小节们.isNullOrEmpty() -> {
            // 多小节高亮
            wv.evaluateJavascript(
                "if (typeof highlightBars === 'function') " +
                    "highlightBars([${高亮小节们.joinToString(",")}])") { r ->
                Log.i("五线谱", "多小节黄块: $r")
            }
            wv.evaluateJavascript("__staffProbe()", ValueCallback { s ->
                Log.i("五线谱", "色块: ${s ?: ""}")
                // The callback is read when the result arrives, so the newest one is used.
                最新回调.value?.invoke(s ?: "")
            })
        }
        高亮小节 == null -> {
            wv.evaluateJavascript("if (typeof __barHlClear === 'function') __barHlClear()", null)
            wv.evaluateJavascript("__staffProbe()", ValueCallback { s ->
                Log.i("五线谱", "清高亮: ${s ?: ""}")
                最新回调.value?.invoke(s ?: "")
            })
        }
        else -> {
            // For example, bar 3 at beat 1.5 with note highlighting on becomes highlightNoteAt(3,
            // 1.5).
            val fn = if (高亮音符) "highlightNoteAt" else "highlightBar"
            Log.i("五线谱", "要求高亮: 第 $高亮小节 小节 第 $高亮拍 拍（$fn）")
            wv.evaluateJavascript("if (typeof $fn === 'function') $fn($高亮小节, $高亮拍)") { r ->
                Log.i("五线谱", "贴线结果: ${r ?: ""}")
            }
            wv.evaluateJavascript("__staffProbe()", ValueCallback { s ->
                Log.i("五线谱", "色块: ${s ?: ""}")
                最新回调.value?.invoke(s ?: "")
            })
        }
    }
}
