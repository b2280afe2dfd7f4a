/*
 * Shows a waiting screen that asks the server every two seconds how recognition is going for each
 * named item, draws one progress card per item, and moves on once everything is done. 查进度 makes
 * one blocking HTTP GET on the IO dispatcher and turns the JSON reply, or any error, into a 件进度
 * value. The LaunchedEffect loop calls it for each entry of 件表 in turn and writes the resulting
 * list into 进度表. Polling stops when every item reports "已完成" or every item reports "失败". On
 * completion the screen either calls on完成 directly or, when more than one pending item was
 * produced, sets 多件 to show a choice card. Summary flags derived from 进度表 then pick the heading,
 * the spinner and the buttons.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.UserManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

private val 底色 = Color(0xFF12101A); private val 卡片 = Color(0xFF1E1B2B)
private val 主色 = Color(0xFF7C6CFF); private val 正色 = Color(0xFF4ADE80)
private val 警色 = Color(0xFFF87171); private val 次色 = Color(0xFFB9B3CC)

/**
 * Network and parse errors, including a malformed body, never escape: they become a 件进度 with 状态
 * "查询失败" and the exception message, or the class name, as 提示. Name and token are both URL-encoded,
 * and a missing token is sent as an empty value.
 */
private suspend fun 查进度(context: Context, 件: String): 件进度? = withContext(Dispatchers.IO) {
    try {
        val um = UserManager.getInstance(context)
        val base = um.getServerUrl().trimEnd('/')
        val enc = URLEncoder.encode(件, "UTF-8")
        val tk = URLEncoder.encode(um.getToken() ?: "", "UTF-8")
        val url = URL("$base/engine2/api/audio/v2_upload_status?name=$enc&token=$tk")
        val conn = url.openConnection() as HttpURLConnection
        // The connection is disconnected in finally whether reading succeeds or not. For non-2xx
        // codes the error stream is read instead, and a null stream yields an empty body.
        val (code, body) = try {
            conn.requestMethod = "GET"; conn.connectTimeout = 8000; conn.readTimeout = 8000
            val c = conn.responseCode
            c to ((if (c in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() } ?: "")
        } finally { conn.disconnect() }
        // Non-2xx replies skip JSON parsing; for example, a 404 gives 提示 "HTTP 404".
        if (code !in 200..299) return@withContext 件进度(件, 状态 = "查询失败", 提示 = "HTTP $code")
        val json = JSONObject(body)
        val 待确认 = mutableListOf<String>()
        // A missing array leaves 待确认 empty. The opt getters fill absent fields with "" or 0, so a
        // reply without 总页 shows up as queued in the card below.
        json.optJSONArray("待确认件们")?.let { arr -> for (i in 0 until arr.length()) 待确认.add(arr.optString(i)) }
        件进度(件, json.optString("状态"), json.optInt("总页"), json.optInt("已完成页"),
            json.optInt("当前页"), json.optInt("已用秒"), json.optString("提示"), 待确认)
    } catch (e: Exception) { 件进度(件, 状态 = "查询失败", 提示 = e.message ?: e.javaClass.simpleName) }
}

/** 后台识别中页：每 2 秒轮询 /engine2/api/audio/v2_upload_status；完成自动进改谱；失败给两个按钮。
 *  件们 = 多件用 | 分隔的件名列表。单件就一份。 */
@Composable
fun 识别中Screen(件们: String, 曲名: String, onBack: () -> Unit, on完成: (件: String, 曲: String) -> Unit,
                 on去待确认: () -> Unit, on再传一张: () -> Unit) {
    val context = LocalContext.current
    // Parts are trimmed and blanks dropped, so "a| b||" gives ["a", "b"]. An empty 件们 gives an
    // empty list, and then neither exit condition of the loop below can become true.
    val 件表 = remember(件们) { 件们.split("|").map { it.trim() }.filter { it.isNotBlank() } }
    // Seeded with a default entry per item so that cards appear before the first reply arrives.
    val 进度表 = remember { mutableStateOf(件表.map { 件进度(it) }) }
    var 秒 by remember { mutableIntStateOf(0) }
    var 已跳 by remember { mutableStateOf(false) }
    var 多件 by remember { mutableStateOf<List<String>?>(null) }
    // Keyed on 件们, so a new list restarts polling. 秒 adds 2 per round, so it counts rounds rather
    // than wall time, since each round also spends the request time.
    LaunchedEffect(件们) {
        while (true) {
            val 全 = 件表.map { 查进度(context, it) ?: 件进度(it, 状态 = "查询失败") }
            进度表.value = 全; 秒 += 2
            val 全完成 = 全.isNotEmpty() && 全.all { it.状态 == "已完成" }
            val 全失败 = 全.isNotEmpty() && 全.all { it.状态 == "失败" }
            // 已跳 stops on完成 from firing twice, and the 600 ms delay lets the finished heading
            // render before navigation.
            if (全完成 && !已跳) {
                已跳 = true; delay(600)
                val 待 = 全.flatMap { it.待确认件们 }
                // If items A and B finish with 待确认件们 ["x"] and [], then 待 = ["x"] and on完成("x",
                // 曲名) runs. With ["x", "y"] the choice card appears instead, and with no pending
                // items at all the first item's own name is used.
                if (待.size > 1) { 多件 = 待 } else { val 首 = 全.first(); on完成(待.firstOrNull() ?: 首.件, 曲名) }
                break
            }
            // Mixed results, some done and some failed, keep polling because neither all-condition
            // holds.
            if (全失败) break
            delay(2000)
        }
    }
    // Recomputed on every recomposition. "查询失败" counts as neither done nor failed, so the spinner
    // stays up.
    val 汇总完成 = 进度表.value.isNotEmpty() && 进度表.value.all { it.状态 == "已完成" }
    val 汇总失败 = 进度表.value.isNotEmpty() && 进度表.value.all { it.状态 == "失败" }
    val 部分失败 = 进度表.value.isNotEmpty() && 进度表.value.any { it.状态 == "失败" }

    Column(modifier = Modifier.fillMaxSize().background(底色)) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 18.dp, end = 16.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White) }
            Text("正在识别", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            Spacer(Modifier.height(8.dp))
            // 多件提示
            val 多 = 多件
            if (多 != null) {
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).background(卡片, RoundedCornerShape(14.dp)).padding(14.dp)) {
                    Text("识别出 ${多.size} 件，没有自动打开", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("可能是多声部拆成了几件（合并失败时会这样），或者多页各成一件。可以先去待确认列表逐个核对。",
                        modifier = Modifier.padding(top = 6.dp, bottom = 10.dp), color = 次色, fontSize = 13.sp)
                    // Only the first four pending names are listed, though the heading gives the
                    // full count.
                    多.take(4).forEach { Text("· $it", color = 次色, fontSize = 12.sp) }
                    Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // 确定 opens only the first pending item; the rest are reached through the
                        // pending list.
                        Button(onClick = { on完成(多.first(), 曲名) }) { Text("确定") }
                        OutlinedButton(onClick = on去待确认) { Text("去待确认") }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (!汇总完成 && !汇总失败) {
                    CircularProgressIndicator(modifier = Modifier.width(20.dp).height(20.dp), color = 主色, strokeWidth = 2.5.dp); Spacer(Modifier.width(10.dp))
                }
                val 标题 = when {
                    汇总完成 -> "识别完成，正在进改谱…"
                    汇总失败 -> "这份没识别成功"
                    部分失败 -> "部分页没识别成，其余好了"
                    else -> "正在识别 —— 不用守着，好了会自动跳"
                }
                Text(标题, color = if (汇总失败) 警色 else Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(4.dp)); Text("曲名：${曲名.ifBlank { "（未填）" }}　｜　已等待 $秒 秒", color = 次色, fontSize = 12.5.sp)
            Spacer(Modifier.height(14.dp))
            // 逐件进度
            进度表.value.forEach { p ->
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).background(卡片, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp, vertical = 12.dp)) {
                    val 状态色 = when (p.状态) { "已完成" -> 正色; "失败" -> 警色; else -> Color.White }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(p.状态, color = 状态色, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("${p.已用秒} 秒", color = 次色, fontSize = 12.5.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    val 行 = when {
                        // A 当前页 of 0 is shown as page 1, so a multi-page item that has not started
                        // reads "正在第 1 页".
                        p.总页 > 1 -> "共 ${p.总页} 页 · 已完成 ${p.已完成页} 页 · 正在第 ${if (p.当前页 > 0) p.当前页 else 1} 页"
                        // A 总页 of 0, which includes a missing field, falls through to the queued
                        // text.
                        p.总页 == 1 -> "单页 · 一页约 40–60 秒"
                        else -> "排队中（前面还有一份在识别）"
                    }
                    Text(行, color = 次色, fontSize = 12.5.sp)
                    if (p.提示.isNotBlank()) { Spacer(Modifier.height(4.dp)); Text(p.提示, color = 次色, fontSize = 12.sp) }
                    if (p.待确认件们.isNotEmpty()) { Spacer(Modifier.height(4.dp)); Text("已生成：" + p.待确认件们.joinToString("、"), color = 正色, fontSize = 12.sp) }
                }
            }
            Spacer(Modifier.height(18.dp))
            // Because a failed item means not everything is done, this button appears as soon as
            // any item has failed.
            if (汇总失败 || (部分失败 && !汇总完成)) {
                Button(onClick = on再传一张, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = 主色)) { Text("再传一张") }; Spacer(Modifier.height(10.dp))
            }
            // Shown in every state, so the user can leave for the pending list without waiting.
            OutlinedButton(onClick = on去待确认, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp)) { Text("去待确认") }
            Spacer(Modifier.height(10.dp))
            Text("说明：识别在后台做（不用电脑），一页约 40–60 秒；全部好会自动进改谱。", color = 次色, fontSize = 12.sp)
            Spacer(Modifier.height(30.dp))
        }
    }
}
