/*
 * Saves one scored practice pass in two places: first synchronously to the local practice record
 * store, then to the server on a new thread. 存 builds a label from the song name and stage and
 * pulls the pitch, rhythm and stability scores out of the dimension list through 存分. It writes the
 * local record and hands the same three scores to 上报. Failures in either step are swallowed, so
 * callers get no error signal. Staged runs (stage 1..5) store and send an overall score of 0.
 */
package com.alsanex.ui.screens

import android.content.Context
import com.alsanex.PracticeRecordManager
import com.alsanex.UserManager
import com.alsanex.ui.screens.TrainingProgress.INSTANCE as 练关进度

object 练习记录 {

    /**
     * 一遍评分结算后调用：
     * 1) 本地写入练习记录（失败不影响后续）
     * 2) 另起线程上报服务器（失败静默）
     */
    fun 存(
        ctx: Context,
        曲名: String,
        stage: Int,
        维度: List<ScoreDimension>,
        score: Int,
        barCount: Int,
        keySignature: Int,
        bpm: Int
    ) {
        // Stages 1..5 get a step suffix. When 使用方式.是有基础 is false, stage 2 becomes "曲名 · 第2步";
        // otherwise the name comes from TrainingProgress. Any other stage uses the song name
        // alone.
        val stageLabel = if (stage in 1..5) {
            val stepName = if (使用方式.是有基础(ctx)) 练关进度.关名(stage) else "第${stage}步"
            "$曲名 · $stepName"
        } else 曲名
        val yinzhun = 存分(维度, "音准")
        val jiezou = 存分(维度, "节奏")
        val wending = 存分(维度, "速度稳定")
        // 1) 本地写入
        try {
            // Runs on the caller's thread. Any Throwable, including one from constructing the
            // manager, is caught, so the upload below still starts.
            PracticeRecordManager(ctx).saveRecord(
                System.currentTimeMillis(),
                stageLabel,
                if (stage in 1..5) 0f else score.toFloat(),
                yinzhun,
                jiezou,
                wending,
                存分(维度, "认谱"),
                wending,
                存分(维度, "表现力"),
                0,
                barCount,
                keySignature.toString(),
                bpm,
                null
            )
        } catch (_: Throwable) {
            // 本地存库失败不阻断
        }
        // 2) 另起线程上报服务器
        val scores = mapOf("音准" to yinzhun, "节奏" to jiezou, "速度稳定" to wending)
        // A new plain thread is started on every call and never joined, so 存 returns before the
        // upload finishes and nothing reports its outcome.
        Thread { 上报(ctx, 曲名, stage, score, scores, barCount, keySignature, bpm) }.start()
    }

    // 上报服务器：没登录就不发，失败静默
    private fun 上报(context: Context, songName: String, stage: Int, score: Int, scores: Map<String, Float>, barCount: Int, keySignature: Int, bpm: Int) {
        try {
            val userManager = UserManager.getInstance(context)
            // With no token, nothing is sent and the thread ends at once.
            if (userManager.getToken().isEmpty()) return        // 没登录就不上报
            val body = org.json.JSONObject().apply {
                put("token", userManager.getToken())
                put("song_title", songName)
                // Staged runs send 0.0 as the overall score, matching the 0 stored locally.
                put("score", if (stage in 1..5) 0.0 else score.toDouble())
                put("pitch_score", (scores["音准"] ?: 0f).toDouble())
                put("rhythm_score", (scores["节奏"] ?: 0f).toDouble())
                put("stability_score", (scores["速度稳定"] ?: 0f).toDouble())
                put("duration_seconds", 0)
                put("bar_count", barCount)
                put("key_signature", keySignature.toString())
                put("bpm", bpm)
            }
            // trimEnd strips trailing slashes, so a base of "base/" yields
            // "base/api/practice/record" with no double slash.
            val url = java.net.URL("${userManager.getServerUrl().trimEnd('/')}/api/practice/record")
            val conn = url.openConnection() as java.net.HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            // Timeouts are in milliseconds: 8 s to connect and 15 s to read, which bounds how long
            // the background thread can wait.
            conn.connectTimeout = 8000
            conn.readTimeout = 15000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // disconnect in finally frees the connection even when writing the body or reading the
            // response throws.
            try {
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                conn.responseCode                                  // 发出请求并等响应
            } finally { conn.disconnect() }
        } catch (_: Throwable) { }                              // 失败不打扰
    }

    /**
     * Returns the score of the first dimension with exactly this name that is not flagged 不评, as a
     * float. For example, a 节奏 dimension flagged 不评 yields 0f, the same as when no 节奏 dimension
     * exists.
     */
    private fun 存分(list: List<ScoreDimension>, name: String): Float {
        val d = list.firstOrNull { it.name == name && !it.不评 }
        return d?.score?.toFloat() ?: 0f
    }
}
