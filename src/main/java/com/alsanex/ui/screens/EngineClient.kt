/*
 * Uploads a WAV recording with a score name and optional settings to the server's analysis
 * endpoint, then polls that endpoint until the result is ready. Call 提交 first and pass the task_id
 * it returns to 等到结果. Both read the token and server URL from UserManager and run on the IO
 * dispatcher. Each returns null on any failure, so callers only need a null check.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.util.Log
import com.alsanex.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object EngineClient {

    /** 提交引擎任务，成功返回 task_id，失败返回 null。
     * 可选字段仅在传入有效值时才写入表单：
     * @param 到小节 仅 >0 上送
     * @param 只算 仅非空上送
     * @param 声部 声部序号（数字；仅 >0 上送）
     * @param 基准音 基准音（非 null 即上送）
     * @param 反复 仅非空上送 */
    suspend fun 提交(ctx: Context, wav: File, scoreFile: String,
                   目标速度: Int? = null, 乐器: String? = null, 从小节: Int? = null,
                   到小节: Int? = null, 只算: String? = null, 声部: Int? = null,
                   基准音: Int? = null, 反复: String? = null): String? = withContext(Dispatchers.IO) {
        try {
            val um = UserManager.getInstance(ctx)
            val token = um.token
            // Returns null without any network call when there is no token or the recording file
            // is missing.
            if (token.isEmpty() || !wav.exists()) return@withContext null
            val url = URL("${um.serverUrl.trimEnd('/')}/engine2/api/audio/analyze_v2")
            val conn = url.openConnection() as HttpURLConnection
            // The boundary changes on every call because it uses the current millisecond time, and
            // each part and the closing line reuse it.
            val boundary = "----LBBoundary${System.currentTimeMillis()}"
            conn.requestMethod = "POST"; conn.doOutput = true
            conn.connectTimeout = 15000; conn.readTimeout = 60000
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // The use block closes the request body before responseCode is read below, so the
            // request is complete when it is sent.
            conn.outputStream.use { os ->
                fun field(k: String, v: String) {
                    os.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray(Charsets.UTF_8))
                }
                field("token", token); field("score", scoreFile)
                // Integer options are sent only when greater than zero, so 0 or a negative value
                // counts as not given.
                if (目标速度 != null && 目标速度 > 0) field("目标速度", 目标速度.toString())
                if (!乐器.isNullOrEmpty()) field("乐器", 乐器)
                if (从小节 != null && 从小节 > 0) field("从小节", 从小节.toString())
                if (!只算.isNullOrEmpty()) field("只算", 只算)
                if (声部 != null && 声部 > 0) field("声部", 声部.toString())
                if (!反复.isNullOrEmpty()) field("反复", 反复)
                // 基准音 has no range check, so 0 or a negative value is still sent.
                if (基准音 != null) field("基准音", 基准音.toString())
                if (到小节 != null && 到小节 > 0) field("到小节", 到小节.toString())
                os.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${wav.name}\"\r\nContent-Type: audio/wav\r\n\r\n".toByteArray(Charsets.UTF_8))
                // Copies the file in 8192-byte chunks instead of loading it all into memory.
                wav.inputStream().use { it.copyTo(os, 8192) }
                os.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))
            }
            val code = conn.responseCode
            // errorStream can be null, and orEmpty then makes the body an empty string for the log
            // line.
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            conn.disconnect()
            if (code !in 200..299) {
                // token 只打长度不打内容
                Log.w("引擎", "提交被拒：HTTP $code ｜ token长度=${token.length} ｜ 响应=${body.take(300)}")
                return@withContext null
            }
            // A body without task_id gives an empty string here and so null. A body that is not
            // JSON throws and is caught below, which also gives null.
            val id = JSONObject(body).optString("task_id"); if (id.isEmpty()) null else id
        } catch (e: Exception) { Log.w("引擎", "提交异常：${e.javaClass.simpleName}: ${e.message}"); null }
    }

    /** 轮询任务结果。
     * 节奏：前 3 秒每 300ms 轮询一次，之后降到 800ms。 */
    suspend fun 等到结果(ctx: Context, taskId: String, 最长秒: Int = 300, onProgress: (Int) -> Unit = {}): JSONObject? = withContext(Dispatchers.IO) {
        val um = UserManager.getInstance(ctx); val token = um.token
        var elapsed = 0L
        // The timeout adds up only the delays and not the request time. With 300 seconds there are
        // 10 polls at 300 ms, then 372 at 800 ms.
        while (elapsed < 最长秒 * 1000L) {
            val interval = if (elapsed < 3000L) 300L else 800L
            // The delay comes before each request, so the first poll happens after 300 ms.
            // onProgress receives whole seconds.
            delay(interval); elapsed += interval; onProgress((elapsed / 1000).toInt())
            try {
                val conn = (URL("${um.serverUrl.trimEnd('/')}/engine2/api/audio/analyze_v2/$taskId?token=$token").openConnection() as HttpURLConnection)
                conn.connectTimeout = 10000; conn.readTimeout = 30000
                val code = conn.responseCode
                // A 4xx response stops polling. A 5xx response throws on inputStream, is caught,
                // and the loop retries.
                if (code in 400..499) {
                    val err = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty(); conn.disconnect()
                    Log.w("引擎", "轮询被拒：HTTP $code ｜ 响应=${err.take(300)}")
                    return@withContext null
                }
                val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }; conn.disconnect()
                val obj = JSONObject(body); val state = obj.optString("state")
                if (state != "processing" && state != "running" && state != "queued") Log.w("引擎", "轮询 ${(elapsed / 1000).toInt()} 秒：state=$state body=${body.take(200)}")
                // When the state is done, this returns the result object, or null if the response
                // has no result field.
                if (state == "done") return@withContext obj.optJSONObject("result")
                if (state == "error") return@withContext null
            } catch (e: Exception) { Log.w("引擎", "轮询异常：${e.javaClass.simpleName}: ${e.message}") }
        }
        // Returns null when the time runs out before the state is done or error.
        null
    }
}
