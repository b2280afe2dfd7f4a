/*
 * Fetches a parent's view of linked children from a server API and turns the JSON replies into app
 * data. The private get and post helpers run on the IO dispatcher and build URLs from the server
 * address stored by UserManager. They read the reply body whether or not the status is 2xx, and
 * return null on any exception. get appends the stored token as a query parameter, while post
 * callers put the token in the JSON body. Public functions read fields with opt getters, so
 * missing fields become defaults, and the bind functions pair a success flag with a message to
 * show.
 */
package com.alsanex.ui.screens

import android.content.Context
import com.alsanex.UserManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object 家长Api {

    private suspend fun get(context: Context, path: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val base = 服务(context)
            val token = 令牌(context)
            // A path that already holds a query gets the token after '&', so "/a?x=1" becomes
            // "/a?x=1&token=…".
            val sep = if ('?' in path) "&" else "?"
            val u = URL("$base${path}${sep}token=${URLEncoder.encode(token, "UTF-8")}")
            val conn = (u.openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000
                readTimeout = 15000
            }
            // No explicit connect is made; the request goes out when 读流 reads responseCode.
            JSONObject(读流(conn))
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun post(context: Context, path: String, body: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val base = 服务(context)
            val u = URL(base + path)
            val text = (u.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 15000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Writing the body only buffers or streams it; the response is fetched later in
                // 读流.
                outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            JSONObject(读流(text))
        } catch (e: Exception) {
            null
        }
    }

    internal fun 读流(conn: HttpURLConnection): String {
        // Non-2xx replies are read from errorStream so the server's JSON error, such as its
        // "detail" field, still reaches callers.
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        // A missing stream yields "", which JSONObject rejects, so get and post return null.
        return stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
    }

    internal fun 令牌(context: Context): String? =
        UserManager.getInstance(context).getToken()

    internal fun 服务(context: Context): String =
        UserManager.getInstance(context).getServerUrl().trimEnd('/')

    suspend fun 每日(context: Context): JSONObject? {
        val token = 令牌(context)
        // A null token is encoded as an empty string here; because this path already contains '?',
        // get adds its own token after '&'.
        return get(context, "/engine2/api/parent/daily?token=${URLEncoder.encode(token ?: "", "UTF-8")}")
    }

    suspend fun 孩子们(context: Context): List<家长孩子>? {
        // null means the request or parse failed, while an absent "children" array gives an empty
        // list, so callers can tell failure from having no children.
        val j = get(context, "/api/parent/children") ?: return null
        val arr = j.optJSONArray("children") ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped; the name falls back to username when
                // nickname is empty or missing.
                val c = arr.optJSONObject(i) ?: continue
                add(
                    家长孩子(
                        id = c.optInt("id"),
                        名 = c.optString("nickname").ifEmpty { c.optString("username") }
                    )
                )
            }
        }
    }

    suspend fun 汇总(context: Context, childId: Int): 家长汇总? {
        // Returns null only when the request fails; absent arrays become empty lists and missing
        // counts become 0.
        val j = get(context, "/api/parent/child/$childId/summary") ?: return null
        val child = j.optJSONObject("child")
        val records = buildList {
            val arr = j.optJSONArray("records")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val r = arr.optJSONObject(i) ?: continue
                    add(
                        家长记录(
                            r.optString("曲名"),
                            r.optInt("总分"),
                            r.optInt("音准"),
                            r.optInt("节奏"),
                            r.optInt("速度稳定"),
                            r.optString("时间"),
                            r.optInt("小节数")
                        )
                    )
                }
            }
        }
        val days = buildList {
            val arr = j.optJSONArray("days")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val d = arr.optJSONObject(i) ?: continue
                    add(
                        家长每日(
                            d.optString("日"),
                            d.optInt("次数"),
                            d.optInt("节奏均分")
                        )
                    )
                }
            }
        }
        return 家长汇总(
            child?.let { it.optString("nickname").ifEmpty { it.optString("username") } } ?: "",
            j.optInt("today_count"),
            j.optInt("week_count"),
            records,
            days
        )
    }

    suspend fun 绑定(context: Context, code: String): Pair<Boolean, String> {
        val body = JSONObject().put("token", 令牌(context)).put("code", code.trim())
        // null from post, after a network error or a non-JSON reply, maps to a fixed network
        // message.
        val j = post(context, "/api/parent/bind", body) ?: return false to "网络不通，检查一下再试"
        if (j.optBoolean("ok")) {
            // optString gives "" for a missing nickname, so name is null only when the reply has
            // no child object.
            val name = j.optJSONObject("child")?.optString("nickname")
            return true to "已绑定 ${name ?: ""}"
        }
        // The server's detail message is preferred, with a fixed invalid-or-expired text as the
        // fallback.
        return false to j.optString("detail", "绑定码无效或已过期")
    }

    suspend fun 绑定码(context: Context): Pair<Boolean, String> {
        val body = JSONObject().put("token", 令牌(context))
        // On success the second value is the bind code itself; otherwise it is an error message.
        val j = post(context, "/api/parent/bind_code", body) ?: return false to "网络不通，检查一下再试"
        if (j.optBoolean("ok")) {
            val code = j.optString("code")
            return true to code
        }
        return false to j.optString("detail", "生成失败")
    }
}
