/*
 * Reports ear-training rounds to a server and fetches training stats. 收一轮 appends a round to a
 * pending queue kept as a JSON array string in SharedPreferences, then 冲 posts the queued rounds
 * oldest first. 冲 stops at the first failed post, so later rounds stay queued in order for the
 * next try. queueLock serialises every read-modify-write of that queue. Token and server URL come
 * from UserManager, and an empty token means nothing is sent.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.os.Build
import com.alsanex.UserManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object 听音上报 {
    private const val REPORT_PATH = "/engine2/api/audio/v2_eartrain_report"
    private const val STATS_PATH = "/engine2/api/audio/v2_eartrain_stats"

    /** 拉听音统计：/engine2/api/audio/v2_eartrain_stats；出错、非 2xx 或 ok 不为 true 时返回 null。 */
    suspend fun 统计(ctx: Context, days: Int = 7): JSONObject? = withContext(Dispatchers.IO) {
        val manager = UserManager.getInstance(ctx)
        val token = manager.getToken()
        // With no token, null is returned before any connection is opened.
        if (token.isEmpty()) return@withContext null
        runCatching {
            val url = manager.getServerUrl().trimEnd('/') +
                "$STATS_PATH?token=${编码(token)}&days=$days"
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"; connectTimeout = 6000; readTimeout = 10000
            }
            val code = conn.responseCode
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            conn.disconnect()
            // A body that is not valid JSON throws inside runCatching, so the caller gets null as
            // it would for a network error.
            if (code !in 200..299) null else JSONObject(body).takeIf { it.optBoolean("ok") }
        }.getOrNull()
    }
    private const val PREFS_NAME = "听音上报"
    private const val PENDING_KEY = "待传"
    /**
     * kotlinx Mutex is not reentrant, so code already holding this lock must not take it again.
     */
    private val queueLock = Mutex()

    /** 一次上报的结果：本次成功传上去几轮；仍在积压待传的还剩几轮。 */
    data class 结果(val 收下: Int, val 待传: Int) {
        /** 本次有传上去的，且没有积压待传。 */
        val 全部收下: Boolean get() = 待传 == 0 && 收下 > 0
    }

    /**
     * 传一轮：先入队，再把积压按顺序补传。
     *  返回值：收下=本次传成功的轮数，待传=仍在积压没上去的轮数。
     */
    suspend fun 收一轮(ctx: Context, 本轮: JSONObject): 结果 = withContext(Dispatchers.IO) {
        // The lock is released after enqueueing and before 冲 runs, because 冲 takes the same lock
        // itself and nesting the two would deadlock.
        queueLock.withLock { enqueue(ctx, 本轮) }
        冲(ctx)
    }

    /** 按顺序补传积压，遇到失败就停；传成功的从队列里移除。 */
    suspend fun 冲(ctx: Context): 结果 = withContext(Dispatchers.IO) { queueLock.withLock {
        var received = 0
        val queue = readQueue(ctx)
        // Counts how many rounds from the front of the queue went through. For example, with 5
        // queued rounds where 0 and 1 succeed and 2 fails, sentUpTo is 2, the queue keeps the last
        // 3, and the result is 结果(2, 3).
        var sentUpTo = 0
        for ((index, payload) in queue.withIndex()) {
            val response = post(ctx, REPORT_PATH, payload) ?: break  // 没拿到响应：停，后面的等下次
            if (response.optBoolean("ok")) {
                received += 1; sentUpTo = index + 1
            } else break  // 响应 ok 不为 true：停，下次再试
        }
        // Only a successful front portion is dropped. When nothing went through, the stored queue
        // is left untouched.
        if (sentUpTo > 0) writeQueue(ctx, queue.drop(sentUpTo))
        // The pending count is re-read from preferences. apply() updates the in-memory preferences
        // at once, so this count already reflects the write above.
        结果(received, readQueue(ctx).size)
    } }

    private fun enqueue(context: Context, payload: JSONObject) {
        val queue = readQueue(context).toMutableList()
        queue.add(payload)
        // 积压上限：只留最近 30 轮。
        val capped = queue.takeLast(30)
        writeQueue(context, capped)
    }

    private fun readQueue(context: Context): List<JSONObject> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(PENDING_KEY, "").orEmpty()
        if (raw.isEmpty()) return emptyList()
        // Stored text that does not parse gives an empty queue, and array entries that are not
        // objects are skipped.
        return runCatching {
            JSONArray(raw).let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it) } }
        }.getOrDefault(emptyList())
    }

    private fun writeQueue(context: Context, queue: List<JSONObject>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(PENDING_KEY, JSONArray(queue).toString()).apply()
    }

    /** 便于调用方显示积压（几轮待补）。 */
    fun 待传条数(ctx: Context): Int = readQueue(ctx).size

    /**
     * 单轮 POST：拼上 token，返回解析后的响应 JSON；null=没有 token、出错或非 2xx。
     */
    private fun post(context: Context, path: String, base: JSONObject): JSONObject? {
        return runCatching {
            val manager = UserManager.getInstance(context)
            val token = manager.getToken()
            // This return leaves post itself with null, because the runCatching lambda is inline.
            if (token.isEmpty()) return null
            val base2 = manager.getServerUrl().trimEnd('/')
            val url = base2 + path
            // The token goes into a copy made from the JSON text, so the queued payload, and
            // therefore stored preferences, never gain the token.
            val payload = JSONObject(base.toString()).put("token", token)
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; doOutput = true
                connectTimeout = 8000; readTimeout = 15000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            val bytes = payload.toString().toByteArray(Charsets.UTF_8)
            // Streams with the exact byte count known in advance, matching the UTF-8 encoded body.
            conn.setFixedLengthStreamingMode(bytes.size)
            conn.outputStream.use { stream -> stream.write(bytes) }
            val code = conn.responseCode
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            conn.disconnect()
            if (code !in 200..299) null else JSONObject(body)
        }.getOrNull()
    }

    private fun 编码(value: String): String =
        URLEncoder.encode(value, "UTF-8")

    /** 一题的记录：目标/作答/耗时（毫秒，负数按 0 记）。 */
    fun 一题(target: Int, answer: Int, 毫秒: Long): JSONObject =
        JSONObject().put("目标", target).put("作答", answer).put("毫秒", 毫秒.coerceAtLeast(0))

    /** 组一轮报告 body：{级别, 标准音, 客户端, 每题:[], 方式（非空时才带）}。 */
    fun 组一轮(level: Int, standardNote: Int, 每题: List<JSONObject>,
                   方式: String = ""): JSONObject = JSONObject()
        .put("级别", level).put("标准音", standardNote)
        .put("客户端", "android-" + Build.VERSION.SDK_INT)
        .put("每题", JSONArray(每题))
        .apply { if (方式.isNotEmpty()) put("方式", 方式) }
}
