/*
 * Sends a class invite code to the cloud join endpoint and turns the reply into a hint string.
 * JoinClassAction launches in the given scope and does the POST on the IO dispatcher. It then
 * writes the hint into 入班话 and clears 入班码 only on success. joinClass wraps it in fresh states and
 * waits for it inside coroutineScope.
 */
package com.alsanex.ui.screens

import com.alsanex.UserManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 入班弹窗「加入」——POST 云端 /engine2/api/student/class/join{token,邀请码}。成功清空码并提示。 */
internal class JoinClassAction(private val 作用域: CoroutineScope, private val userManager: UserManager, private val 入班码: MutableState<String>, private val 入班话: MutableState<String>) : () -> Unit {
    override fun invoke() {
        作用域.launch {
            // runCatching folds every failure, whether network, stream or JSON, into a 网络不通 hint,
            // so the launched coroutine itself does not fail.
            val 提示 = withContext(Dispatchers.IO) {
                runCatching {
                    val conn = (URL(userManager.getHostUrl("cloud_url", "https://cloud.example") + "/engine2/api/student/class/join").openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
                    }
                    val body = JSONObject()
                        .put("token", userManager.getToken())
                        .put("邀请码", 入班码.value.trim())
                        .toString()
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    // A status of 200–299 reads the input stream and any other status reads the
                    // error stream, so a failure body still reaches the detail lookup.
                    val txt = try {
                        ((if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream))
                            .bufferedReader().use { it.readText() }
                    } finally {
                        // disconnect runs even when reading throws.
                        conn.disconnect()
                    }
                    // A reply that is not JSON throws here and ends up as a 网络不通 hint.
                    val o = JSONObject(txt)
                    // A missing or blank detail falls back to 没成功.
                    if (o.optBoolean("ok")) "已加入（老师能看到你的上传了）"
                    else (o.optString("detail").ifBlank { "没成功" })
                }.getOrElse { "网络不通：" + it.message }
            }
            入班话.value = 提示
            // Success is recognised only by the 已加入 prefix. A failed code stays in the field for
            // editing.
            if (提示.startsWith("已加入")) 入班码.value = ""
        }
    }
}

/** 设置页入班：用上面的「加入」动作把邀请码交给云端，等它答完，返回提示（成功以「已加入」开头）。 */
suspend fun UserManager.joinClass(code: String): String {
    val 话 = mutableStateOf("")
    // coroutineScope returns only after the launched job ends, so 话 is filled before it is read.
    coroutineScope { JoinClassAction(this, this@joinClass, mutableStateOf(code), 话)() }
    return 话.value
}
