/*
 * Renders the teacher dashboard in Compose. On entry it loads the teacher's students and classes
 * from the server over HTTP, then shows summary counts, class invite codes, three entry tiles and
 * a tappable student list. Network work runs on Dispatchers.IO inside suspend helpers that turn
 * every exception into a Result, so the screen only switches between loading, error and content
 * state. Tapping a student opens a dialog and starts a second request for that student's practice
 * records. An integer subPage can swap the whole screen for one of two sub-screens, and the back
 * key returns to the dashboard.
 */
package com.alsanex.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.TeacherRecordingActivity
import com.alsanex.UserManager
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeCard as themeCard
import com.alsanex.ui.theme.ThemeTextHint as themeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary as themeTextSecondary
import com.alsanex.ui.theme.Warning as warning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Draws a rounded card with the value large and bold above a small caption. The caller's modifier
 * comes first in the chain, so a weight(1f) from the enclosing Row splits the width evenly between
 * cards.
 */
@Composable
private fun 数字卡(标题: String, 值: String, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(themeCard)
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Text(值, color = themeTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(标题, color = themeTextSecondary, fontSize = 12.sp)
    }
}

/**
 * Draws a tappable rounded tile with an icon string above a title. clickable sits after clip and
 * background but before padding, so the ripple and touch area cover the whole rounded tile,
 * padding included.
 */
@Composable
private fun 教师入口(图标: String, 标题: String, modifier: Modifier, 点击: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(themeCard)
            .clickable(onClick = 点击)
            .padding(horizontal = 10.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(图标, fontSize = 20.sp)
        Spacer(Modifier.height(4.dp))
        Text(标题, color = themeTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Each callback defaults to a no-op. onBack is wired to the back arrow, onPractice to the "去练习"
 * link and onLogout to the logout button at the bottom of the list.
 */
@Composable
fun 教师首页Screen(
    onBack: () -> Unit = {},
    onPractice: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val userManager = UserManager.getInstance(context)
    val scope = rememberCoroutineScope()
    // A blank nickname falls back to "老师" in the header.
    val teacherName = userManager.nickname.ifBlank { "老师" }

    // loading starts true, so the first frame shows the loading text instead of zero counts before
    // the LaunchedEffect below has run.
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var students by remember { mutableStateOf<List<学生>>(emptyList()) }
    var classes by remember { mutableStateOf<List<班级>>(emptyList()) }

    // 学生详情弹窗
    var detailOpen by remember { mutableStateOf(false) }
    // detailStudent decides which student's request results may still be written; detailText holds
    // the status or error line and is cleared on success.
    var detailStudent by remember { mutableStateOf<学生?>(null) }
    var detailRecords by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var detailText by remember { mutableStateOf("") }

    // 0=首页 1=布置作业 2=班级管理
    var subPage by remember { mutableStateOf(0) }

    // 在二级页面时，返回键回到首页
    BackHandler(enabled = subPage != 0) { subPage = 0 }

    // 二级页面
    when (subPage) {
        // Returning right after drawing a sub-screen skips everything below, including the
        // LaunchedEffect. When subPage goes back to 0, that effect re-enters composition and runs
        // again, so the lists are reloaded each time a sub-screen is left. The remembered state
        // above the when survives the switch.
        1 -> { 布置作业Screen({ subPage = 0 }); return }
        2 -> { 班级管理Screen({ subPage = 0 }); return }
    }

    // 进教师首页才拉学生列表 + 班级列表
    val loadAll: suspend () -> Unit = {
        loading = true
        loadError = null
        val r = 取教师数据(userManager)
        r.onSuccess {
            // Both lists are replaced together, so the counts and the list always come from the
            // same load. On failure the previous lists are kept, but the error view hides them.
            students = it.first
            classes = it.second
        }.onFailure {
            // A failure with a null message is shown as "网络不通".
            loadError = it.message ?: "网络不通"
        }
        loading = false
    }
    // The Unit key runs the load once each time this code enters composition. Later reloads come
    // only from the retry button.
    LaunchedEffect(Unit) { loadAll() }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 20.dp, top = 18.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Text("‹", color = themeTextPrimary, fontSize = 22.sp)
            }
            // weight(1f) takes the leftover width, which pushes the "去练习" link to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("教师工作台", color = themeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(teacherName, color = themeTextHint, fontSize = 12.sp)
            }
            Text(
                "去练习", color = primary, fontSize = 13.sp,
                modifier = Modifier.clickable { onPractice() }.padding(8.dp)
            )
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(8.dp))
            // return@Column stops the scrolling column early. While loading or after an error, the
            // counts, classes, tiles, student list and logout button are not drawn.
            if (loading) {
                Text("正在读班级…", color = themeTextSecondary, fontSize = 13.sp)
                return@Column
            }
            if (loadError != null) {
                Text("读不到班级：$loadError", color = warning, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                Text("确认是用教师账号登录；网络正常时再试。", color = themeTextHint, fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
                // Retry calls loadAll, which sets loading back to true. The next recomposition
                // replaces this error view with the loading text until the new result arrives.
                Text(
                    "重试", color = primary, fontSize = 13.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(themeCard)
                        .clickable { scope.launch { loadAll() } }
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                )
                return@Column
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                数字卡("学生", "${students.size}", Modifier.weight(1f))
                数字卡("练过", "${students.count { it.练习次数 > 0 }}", Modifier.weight(1f))
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A best score of 80 or more counts as excellent. For example, 80 counts here,
                // while 79 does not.
                数字卡("优秀 🎯", "${students.count { it.最佳分 >= 80 }}", Modifier.weight(1f))
                // A student needs attention if they never practised, or if their best score is
                // from 1 to 59. A student with practice but a best score of 0, or one scoring
                // 60–79, appears in neither this card nor the excellent card.
                数字卡("需关注 ⚠️", "${students.count { it.练习次数 == 0 || (it.最佳分 in 1..59) }}", Modifier.weight(1f))
            }

            // The class section is left out entirely when there are no classes, unlike the student
            // list, which shows a hint when empty.
            if (classes.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                Text("我的班级（把邀请码给学生，学生输码就进班）", color = themeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                for (c in classes) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(themeCard)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(c.名字, color = themeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text("${c.人数} 名学生", color = themeTextSecondary, fontSize = 12.sp)
                        }
                        Text(c.邀请码, color = primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            // 三个入口：布置作业、班级管理、录示范（直接打开录音页）
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The tiles only change subPage. The next recomposition reaches the when near the
                // top and draws the sub-screen instead.
                教师入口("📤", "布置作业", Modifier.weight(1f)) { subPage = 1 }
                教师入口("📁", "班级管理", Modifier.weight(1f)) { subPage = 2 }
                教师入口("🎬", "录示范", Modifier.weight(1f)) {
                    // Any Throwable from startActivity, such as a missing activity declaration, is
                    // caught and shown as a short toast instead of crashing.
                    try {
                        context.startActivity(
                            Intent(context, TeacherRecordingActivity::class.java)
                        )
                    } catch (e: Throwable) {
                        Toast.makeText(context, "打开录音页失败：${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            Text("学生（谁练了、练得怎样）", color = themeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            if (students.isEmpty()) {
                Text("还没有学生。把上面班级的邀请码发给学生，学生输码进班后这里就有名单了。", color = themeTextHint, fontSize = 12.sp)
            }
            for (s in students) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(themeCard)
                        .clickable {
                            // While the dialog is open, further taps start no new request.
                            if (!detailOpen) {
                                detailStudent = s
                                detailOpen = true
                                // Old records are cleared first, so the previous student's rows
                                // never show under the new name while "正在读…" is displayed.
                                detailRecords = emptyList()
                                detailText = "正在读…"
                                scope.launch {
                                    取学生练习记录(userManager, s)
                                        .onSuccess {
                                            // Results are written only if detailStudent still
                                            // equals s when they arrive. If the user opens A,
                                            // closes the dialog and opens B before A's reply comes
                                            // back, A's records and errors are dropped. The
                                            // failure branch below uses the same check.
                                            if (detailStudent == s) {
                                                detailRecords = it
                                                detailText = ""
                                            }
                                        }
                                        .onFailure { if (detailStudent == s) detailText = it.message ?: "" }
                                }
                            }
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(s.名字, color = themeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(3.dp))
                        // The subtitle is built from optional parts. Class "三班", 4 practices and
                        // best score 85 give "三班 · 练习 4 次 · 最佳 85 分", plus " · 最近 " and the first
                        // ten characters of 最近 when it is set. The text turns warning-coloured
                        // when the student has zero practices.
                        val cls0 = if (s.班级.isBlank()) "" else "${s.班级} · "
                        val best0 = if (s.最佳分 > 0) " · 最佳 ${s.最佳分} 分" else ""
                        val recent0 = if (s.最近.isBlank()) "" else " · 最近 ${s.最近.take(10)}"
                        Text("${cls0}练习 ${s.练习次数} 次${best0}${recent0}", color = if (s.练习次数 == 0) warning else themeTextSecondary, fontSize = 12.sp)
                    }
                    Text("›", color = themeTextHint, fontSize = 20.sp)
                }
            }

            Spacer(Modifier.height(16.dp))
            Spacer(Modifier.height(20.dp))
            Text(
                "退出登录", color = warning, fontSize = 14.sp, textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(themeCard)
                    .clickable { onLogout() }
                    .padding(vertical = 14.dp)
            )
            Spacer(Modifier.height(26.dp))
        }
    }

    // 学生详情：练习记录
    if (detailOpen && detailStudent != null) {
        // The condition above has just checked detailStudent; copying it into s keeps one value
        // for the whole dialog body.
        val s = detailStudent!!
        // Dismissing or closing only clears detailOpen. detailStudent stays set, so a late reply
        // for it is still stored, and the next tap resets everything.
        AlertDialog(
            onDismissRequest = { detailOpen = false },
            confirmButton = {
                TextButton(onClick = { detailOpen = false }) {
                    Text("关闭")
                }
            },
            title = { Text(s.名字, color = themeTextPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(s.班级.ifBlank { "未分班" }, color = themeTextSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("练习 ${s.练习次数} 次", color = themeTextPrimary, fontSize = 13.sp)
                        if (s.最佳分 > 0) Text("· 最佳 ${s.最佳分} 分", color = primary, fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(10.dp))
                    if (detailText.isNotBlank()) Text(detailText, color = themeTextSecondary, fontSize = 13.sp)
                    // At most the first eight records are shown. Each one is a summary line with
                    // an indented detail line when the detail is not blank.
                    for ((summary, detail) in detailRecords.take(8)) {
                        Spacer(Modifier.height(6.dp))
                        Text(summary, color = themeTextPrimary, fontSize = 12.5.sp)
                        if (detail.isNotBlank()) Text("  $detail", color = themeTextSecondary, fontSize = 12.sp)
                    }
                }
            },
            containerColor = themeCard,
            tonalElevation = 0.dp
        )
    }
}

// 直接调接口（老师 token）取学生列表 + 班级列表
private suspend fun 取教师数据(userManager: UserManager): Result<Pair<List<学生>, List<班级>>> =
    withContext(Dispatchers.IO) {
        // Any Throwable, whether network, HTTP status or JSON, becomes a failure. Its message, for
        // example "HTTP 403", is what the screen shows as loadError.
        try {
            val base = userManager.getServerUrl()
            val token = userManager.getToken()
            // Students are fetched first, then classes, in sequence. If either request fails, the
            // whole load fails and no partial lists are returned.
            val s = fetchJson("$base/api/teacher/students?token=$token")
            // A missing or non-array "students" field gives an empty list rather than an error.
            val arr = s.optJSONArray("students") ?: JSONArray()
            val list = (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                val t = o.optString("last_practice_at", "")
                // 字符串 "null" 也当作空
                val fixed = if (t.isBlank() || t == "null") "" else t
                // The literal text "null" for class_names is treated like a missing value; any
                // other string is kept as is.
                val cn = o.optString("class_names", "")
                val cnFixed = if (cn == "null") "" else cn
                // The arguments are positional. The display name tries nickname, then name, then
                // username, and finally "学生". The count prefers report_count, then practice_count,
                // then 0.
                学生(
                    o.optString("id", ""),
                    o.optString("student_id", o.optString("id")),
                    o.optString("nickname", "").ifBlank { o.optString("name", "").ifBlank { o.optString("username", "学生") } },
                    cnFixed,
                    o.optInt("report_count", o.optInt("practice_count", 0)),
                    o.optInt("best_score", 0),
                    fixed
                )
            }
            // A class missing any field gets an empty string or 0 instead of failing the parse.
            val c = fetchJson("$base/api/teacher/classes?token=$token")
            val carr = c.optJSONArray("classes") ?: JSONArray()
            val cls = (0 until carr.length()).map {
                val o = carr.getJSONObject(it)
                班级(
                    o.optString("id", ""),
                    o.optString("name", ""),
                    o.optString("invite_code", ""),
                    o.optInt("student_count", 0)
                )
            }
            Result.success(Pair(list, cls))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

// 取某个学生的练习记录（/api/teacher/student/<uid>/reports）
private suspend fun 取学生练习记录(userManager: UserManager, student: 学生): Result<List<Pair<String, String>>> =
    withContext(Dispatchers.IO) {
        try {
            val base = userManager.getServerUrl()
            val token = userManager.getToken()
            val url = URL("$base/api/teacher/student/${student.学生uid}/reports?token=$token")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // The timeouts are 8 seconds to connect and 12 seconds to read, the same as fetchJson.
            conn.connectTimeout = 8000
            conn.readTimeout = 12000
            val code = conn.responseCode
            // For a non-2xx status the body is read from the error stream. It is then discarded,
            // because the status check below throws first.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = try {
                stream.bufferedReader().use { it.readText() }
            } finally { conn.disconnect() }
            if (code !in 200..299) throw RuntimeException("HTTP $code")
            val arr = JSONObject(body).optJSONArray("records") ?: JSONArray()
            // Record times are shown as month-day hour:minute; the year and seconds are dropped.
            val sdf = java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.CHINA)
            val rows = (0 until arr.length()).map {
                val o = arr.optJSONObject(it) ?: JSONObject()
                val raw = o.optString("created_at", "")
                val t = try {
                    // Only values at least 16 characters long are parsed as "yyyy-MM-dd HH:mm:ss".
                    // A shorter value, or one that fails to parse (for example one without
                    // seconds), is shown unchanged.
                    if (raw.length >= 16) sdf.format((java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)).parse(raw)!!) else raw
                } catch (e: Throwable) { raw }
                // Without a fallback, optString gives an empty string for a missing key. The title
                // therefore tries song_title, title, song and song_name in turn, and ends at "练习".
                val song = o.optString("song_title").ifBlank {
                    o.optString("title").ifBlank {
                        o.optString("song").ifBlank { o.optString("song_name", "练习") }
                    }
                }
                // -1.0 marks a missing score after score, total_score and avg_score have all been
                // tried. toInt truncates, so 87.6 is shown as "87 分".
                val scoreD = o.optDouble("score", o.optDouble("total_score", o.optDouble("avg_score", -1.0)))
                val score = if (scoreD >= 0) "${scoreD.toInt()} 分" else ""
                val pitch = o.optDouble("pitch_score", -1.0)
                val rhythm = o.optDouble("rhythm_score", -1.0)
                // Each part is added only when present. Score 87.6, pitch 90 and no rhythm give
                // "87 分 · 音准 90". With no overall score, the detail starts with " · 音准".
                val detail = buildString {
                    if (score.isNotEmpty()) append(score)
                    if (pitch >= 0) append(" · 音准 ${pitch.toInt()}")
                    if (rhythm >= 0) append(" · 节奏 ${rhythm.toInt()}")
                }
                // The summary joins the formatted time and the title with two spaces.
                Pair("$t  $song", detail)
            }
            Result.success(rows)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

/**
 * Runs a blocking GET with an 8-second connect timeout and a 12-second read timeout, reading the
 * body from the input or error stream; a null stream gives an empty body. After the connection is
 * closed, a non-2xx status throws "HTTP <code>". A 2xx body is parsed as a JSONObject, which
 * throws on an empty or non-object body. Callers catch both cases inside their own try blocks.
 */
private fun fetchJson(url: String): JSONObject {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "GET"
    conn.connectTimeout = 8000
    conn.readTimeout = 12000
    val code = conn.responseCode
    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
    val body = try {
        stream?.bufferedReader()?.use { it.readText() } ?: ""
    } finally { conn.disconnect() }
    if (code !in 200..299) throw RuntimeException("HTTP $code")
    return JSONObject(body)
}
