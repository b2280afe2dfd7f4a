/*
 * Sends an account-deletion request to the server as a JSON POST carrying the token, then turns
 * the HTTP result into a success flag and a user-facing message. The UserManager extension runs
 * this blocking call on the IO dispatcher and clears the local login only when the server reports
 * success.
 */
package com.alsanex.ui.screens

import com.alsanex.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** 调用后端 POST /api/account/delete，注销当前 Token 对应的账号。 */
object 账号注销 {
    /**
     * Returns (success, user-facing message) and never throws; any exception becomes a false pair
     * with its message or class name.
     */
    fun 提交(serverUrl: String, token: String): Pair<Boolean, String> {
        // A blank token is rejected before any network work.
        if (token.isBlank()) return Pair(false, "还没登录，没法注销（请先登录再试）")
        // Trailing slashes are stripped so that appending the path never produces a double slash.
        val base =
            serverUrl.trim().trimEnd('/')
        // Input made only of whitespace or slashes ends up empty here.
        if (base.isEmpty()) return Pair(false, "服务器地址为空（请检查 App 设置）")
        var conn: HttpURLConnection? = null
        return try {
            val url = URL("$base/api/account/delete")
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            val body = JSONObject().put("token", token).toString()
            // The body must be fully written before responseCode is read, because reading the code
            // sends the request.
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            val stream =
                if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.let { BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { reader -> reader.readText() } } ?: ""
            if (code in 200..299) {
                val j = runCatching { JSONObject(text) }.getOrNull()
                // A 2xx body that is not JSON, or that lacks "message", still counts as success
                // and uses the default text.
                val msg = j?.optString("message", "账号已注销，所有数据已清除") ?: "账号已注销，所有数据已清除"
                Pair(true, msg)
            } else {
                val j = runCatching { JSONObject(text) }.getOrNull()
                // Uses "detail" first, then "message", else empty.
                val detail = j?.optString("detail")?.ifBlank { j.optString("message") }.orEmpty()
                // 401 and 404 use fixed hints and ignore the server's detail.
                val hint = when (code) {
                    401 -> "登录状态失效了，请重新登录后再注销"
                    404 -> "这个账号已经注销过了"
                    else -> detail.ifBlank { "注销失败（服务器返回 $code）" }
                }
                Pair(false, hint)
            }
        } catch (e: Exception) {
            Pair(false, "注销没成功：${e.message ?: e.javaClass.simpleName}")
        } finally {
            // conn stays null if URL parsing fails.
            conn?.disconnect()
        }
    }
}

/** 设置页注销：交给 账号注销.提交；成功时退出本机登录并返回 null，失败返回提示。 */
suspend fun UserManager.deleteAccount(): String? = withContext(Dispatchers.IO) {
    val (ok, msg) = 账号注销.提交(serverUrl, token)
    // On failure the local session is kept, so the user stays logged in.
    if (ok) { logout(); null } else msg
}
