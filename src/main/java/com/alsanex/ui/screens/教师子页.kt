package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.UserManager
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** 老师的接口：带 body 时 POST JSON，否则 GET；失败抛出服务器给的 detail（没有就是 HTTP 码）。 */
internal suspend fun 教师请求(um: UserManager, path: String, body: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
    val conn = URL(um.serverUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
    val (code, text) = try {
        conn.connectTimeout = 8000; conn.readTimeout = 12000
        if (body != null) {
            conn.requestMethod = "POST"; conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
        val c = conn.responseCode
        c to (if (c in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
    } finally {
        conn.disconnect()
    }
    if (code !in 200..299) throw RuntimeException(runCatching { JSONObject(text).optString("detail") }.getOrNull()?.ifBlank { null } ?: "HTTP $code")
    JSONObject(text)
}

private fun JSONArray?.对象们(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

/** 老师的班级（GET /api/teacher/classes） */
internal suspend fun 拉班级(um: UserManager): List<班> = 教师请求(um, "/api/teacher/classes?token=${um.token}")
    .optJSONArray("classes").对象们().map { 班(it.optString("id"), it.optString("name"), it.optString("invite_code"), it.optInt("student_count")) }

/** 可布置的曲子（GET /api/songs） */
internal suspend fun 拉曲库(um: UserManager): List<示范曲> = 教师请求(um, "/api/songs?token=${um.token}")
    .optJSONArray("items").对象们().map { 示范曲(it.optString("title"), it.optInt("bpm", 90)) }

/** 一个班的学生（GET /api/teacher/class/{id}/students） */
internal suspend fun 拉班学生(um: UserManager, classId: String): List<班学生> = 教师请求(um, "/api/teacher/class/$classId/students?token=${um.token}")
    .optJSONArray("students").对象们().map {
        val n = it.optInt("report_count", it.optInt("practice_count", 0))
        班学生(it.optString("nickname").ifBlank { it.optString("username", "学生") }, n > 0, n, it.optInt("best_score", 0))
    }

internal fun setLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setError(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setClasses(s: MutableState<List<班>>, v: List<班>) { s.value = v }
internal fun setSongs(s: MutableState<List<示范曲>>, v: List<示范曲>) { s.value = v }
internal fun readStudentUsername(s: MutableState<String>): String = s.value
internal fun selectedClass(s: MutableState<班?>): 班? = s.value
internal fun setAddingStudent(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setDetailMessage(s: MutableState<String>, v: String) { s.value = v }
internal fun setClassStudents(s: MutableState<List<班学生>>, v: List<班学生>) { s.value = v }

@Composable
private fun 子页头(标题: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 8.dp, end = 20.dp, top = 18.dp, bottom = 6.dp)) {
        IconButton(onClick = onBack) { Text("‹", color = ThemeTextPrimary, fontSize = 22.sp) }
        Text(标题, color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
    }
}

@Composable
private fun 选项(字: String, 选中: Boolean, onClick: () -> Unit) {
    Text(字, color = if (选中) Color.White else ThemeTextPrimary, fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(if (选中) Primary else ThemeCard)
            .clickable(onClick = onClick).padding(14.dp, 10.dp))
}

/** 布置作业：选班、选曲（带速度）、遍数与小节范围，给全班布置 */
@Composable
fun 布置作业Screen(onBack: () -> Unit) {
    val um = UserManager.getInstance(LocalContext.current)
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val classes = remember { mutableStateOf(emptyList<班>()) }
    val songs = remember { mutableStateOf(emptyList<示范曲>()) }
    val cls = remember { mutableStateOf<班?>(null) }
    val song = remember { mutableStateOf("") }
    val bpm = remember { mutableStateOf(90) }
    val count = remember { mutableStateOf("3") }
    val range = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { LoadAssignmentDataCoroutine(loading, error, um, classes, songs).run() }

    Column(Modifier.fillMaxSize()) {
        子页头("布置作业", onBack)
        Column(Modifier.padding(horizontal = 18.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (loading.value) Text("正在读班级和曲库…", color = ThemeTextSecondary, fontSize = 13.sp)
            error.value?.let { Text("读不到：$it", color = Warning, fontSize = 13.sp) }
            Text("班级", color = ThemeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            classes.value.forEach { c -> 选项("${c.名字}（${c.人数} 人）", cls.value == c) { cls.value = c } }
            Text("曲子", color = ThemeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            songs.value.forEach { s -> 选项("${s.名字} · ♩=${s.bpm}", song.value == s.名字) { song.value = s.名字; bpm.value = s.bpm } }
            OutlinedTextField(count.value, { count.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text("遍数") }, singleLine = true)
            OutlinedTextField(range.value, { range.value = it }, Modifier.fillMaxWidth(), label = { Text("小节范围（空＝全曲）") }, singleLine = true)
            val 可布置 = cls.value != null && song.value.isNotEmpty() && !submitting.value
            Text(if (submitting.value) "布置中…" else "布置给全班", color = Color.White, fontSize = 15.sp,
                modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(if (可布置) Primary else ThemeTextHint)
                    .clickable(enabled = 可布置) { scope.launch { AssignHomeworkSubmitJob(submitting, um, cls, song, bpm, count, range, result) } }
                    .padding(20.dp, 10.dp))
            if (result.value.isNotEmpty()) Text(result.value, color = ThemeTextPrimary, fontSize = 13.sp)
        }
    }
}

/** 班级管理：建班、看一个班的学生、按用户名把学生加进班 */
@Composable
fun 班级管理Screen(onBack: () -> Unit) {
    val context: Context = LocalContext.current
    val um = UserManager.getInstance(context)
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val classes = remember { mutableStateOf(emptyList<班>()) }
    val creating = remember { mutableStateOf(false) }
    val newClassName = remember { mutableStateOf("") }
    val detailClass = remember { mutableStateOf<班?>(null) }
    val classStudents = remember { mutableStateOf(emptyList<班学生>()) }
    val loadingStudents = remember { mutableStateOf(false) }
    val detailHint = remember { mutableStateOf<String?>(null) }
    val detailMessage = remember { mutableStateOf("") }
    val addingStudent = remember { mutableStateOf(false) }
    val studentUsername = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { loadClasses(loading, error, um, classes) }
    LaunchedEffect(detailClass.value) {
        val c = detailClass.value ?: return@LaunchedEffect
        detailHint.value = null; detailMessage.value = ""
        loadClassStudents(loadingStudents, c, um, classStudents, detailHint)
    }

    Column(Modifier.fillMaxSize()) {
        子页头("班级管理", onBack)
        Column(Modifier.padding(horizontal = 18.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (loading.value) Text("正在读班级…", color = ThemeTextSecondary, fontSize = 13.sp)
            error.value?.let { Text("读不到班级：$it", color = Warning, fontSize = 13.sp) }
            classes.value.forEach { c -> 选项("${c.名字} · 邀请码 ${c.邀请码} · ${c.人数} 人", detailClass.value?.id == c.id) { detailClass.value = c } }
            TextButton(onClick = { newClassName.value = ""; creating.value = true }) { Text("＋ 新建班级", color = Primary) }
            detailClass.value?.let { c ->
                Text("${c.名字} 的学生", color = ThemeTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                if (loadingStudents.value) Text("正在读学生…", color = ThemeTextSecondary, fontSize = 13.sp)
                detailHint.value?.let { Text(it, color = Warning, fontSize = 13.sp) }
                classStudents.value.forEach { s ->
                    Text("${s.名字} · ${if (s.练过) "练过 ${s.报告数} 次 · 最佳 ${s.最佳}" else "还没练"}", color = ThemeTextSecondary, fontSize = 13.sp)
                }
                TextButton(onClick = { studentUsername.value = ""; addingStudent.value = true }) { Text("＋ 加入学生", color = Primary) }
                if (detailMessage.value.isNotEmpty()) Text(detailMessage.value, color = ThemeTextPrimary, fontSize = 13.sp)
            }
        }
    }
    if (creating.value) AlertDialog(onDismissRequest = { creating.value = false },
        title = { Text("新建班级") },
        text = { OutlinedTextField(newClassName.value, { newClassName.value = it }, label = { Text("班级名") }, singleLine = true) },
        confirmButton = { TextButton(onClick = CreateClassClickAction(scope, newClassName, creating, um, classes, context)) { Text("建班") } },
        dismissButton = { TextButton(onClick = { creating.value = false }) { Text("取消") } })
    if (addingStudent.value) AlertDialog(onDismissRequest = { addingStudent.value = false },
        title = { Text("加入学生") },
        text = { OutlinedTextField(studentUsername.value, { studentUsername.value = it }, label = { Text("学生的用户名") }, singleLine = true) },
        confirmButton = { TextButton(onClick = AddStudentClickAction(scope, studentUsername, detailClass, addingStudent, um, detailMessage, classStudents)) { Text("加入") } },
        dismissButton = { TextButton(onClick = { addingStudent.value = false }) { Text("取消") } })
}
