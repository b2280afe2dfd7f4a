package com.alsanex.ui.screens

import android.content.Context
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.UserManager
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.net.URLEncoder

private fun JSONArray?.待确认件们(): List<待确认件> = if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }.map {
    待确认件(it.optString("目录"), it.optString("曲名"), it.optString("时间"), it.optInt("小节数"), it.optInt("音符数"),
        it.optString("音域"), it.optString("自检"), it.optString("声部"))
}

/** 识别好、等核对的谱和还在识别的谱（GET /engine2/api/upload/pending）；没登录时只说要登录 */
internal suspend fun 取清单(ctx: Context): 取回 {
    val um = UserManager.getInstance(ctx)
    if (!um.isLoggedIn) return 取回(emptyList(), emptyList(), null, true)
    return try {
        val j = 教师请求(um, "/engine2/api/upload/pending?token=${um.token}")
        取回(j.optJSONArray("待确认").待确认件们(), j.optJSONArray("待识别").待确认件们(), null, false)
    } catch (e: Exception) {
        取回(emptyList(), emptyList(), e.message ?: "清单没取到", false)
    }
}

/** 一件待确认谱的详情（GET /engine2/api/upload/detail） */
internal suspend fun 取详情(ctx: Context, 目录: String): 待确认详情 {
    val um = UserManager.getInstance(ctx)
    val j = 教师请求(um, "/engine2/api/upload/detail?token=${um.token}&" + URLEncoder.encode("目录", "UTF-8") + "=" + URLEncoder.encode(目录, "UTF-8"))
    val 组 = j.optJSONArray("重复组")
    return 待确认详情(j.optString("谱库"), j.optString("谱库文件"), j.optString("质检"), j.optString("来源"), j.optInt("小节数"),
        j.optInt("音符数"), j.optString("音域"), if (组 == null) emptyList() else (0 until 组.length()).map { 组.optString(it) }, j.optInt("重复次数"))
}

/** 待确认：识别好的谱逐件核对，点开看详情，再去改谱；还在识别的列在下面 */
@Composable
fun 待确认列表Screen(onBack: () -> Unit, onLogin: () -> Unit, onEdit: (String, String) -> Unit = { _, _ -> }) {
    val ctx = LocalContext.current
    var 回 by remember { mutableStateOf<取回?>(null) }
    val 详情目录 = remember { mutableStateOf<String?>(null) }
    val 详情开 = remember { mutableStateOf(false) }
    var 详情 by remember { mutableStateOf<待确认详情?>(null) }
    var 详情错 by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { 回 = ManifestLoadCoroutine(ctx) }
    val scope = rememberCoroutineScope()
    val 看详情 = { 目录: String ->
        详情目录.value = 目录; 详情开.value = true; 详情 = null; 详情错 = ""
        scope.launch { try { val d = DetailLoadCoroutine(ctx, 详情目录); if (详情目录.value == 目录) 详情 = d } catch (e: Exception) { if (详情目录.value == 目录) 详情错 = e.message ?: "详情没取到" } }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp, 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "返回", tint = ThemeTextPrimary) }
            Text("待确认", color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        val r = 回
        when {
            r == null -> Text("加载中…", color = ThemeTextSecondary)
            r.get需登录() -> {
                Text("登录后才能看识别好的谱", color = ThemeTextSecondary, fontSize = 15.sp)
                Text("去登录", color = Color.White, modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(Primary)
                    .clickable { onLogin() }.padding(18.dp, 9.dp))
            }
            r.get错() != null -> Text(r.get错()!!, color = Warning, fontSize = 14.sp)
            else -> {
                Text("待确认（${r.get待确认().size}）", color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (r.get待确认().isEmpty()) Text("没有等核对的谱", color = ThemeTextSecondary, fontSize = 13.sp)
                r.get待确认().forEach { 件 ->
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(ThemeCard)
                        .clickable { 看详情(件.目录) }.padding(14.dp)) {
                        Text(件.曲名 + if (件.声部.isNotBlank()) " · ${件.声部}" else "", color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("${件.时间} ｜ ${件.小节数} 小节 ｜ ${件.音符数} 个音 ｜ ${件.音域} ｜ ${件.自检}", color = ThemeTextSecondary, fontSize = 12.5.sp)
                    }
                }
                if (r.get待识别().isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text("还在识别（${r.get待识别().size}）", color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    r.get待识别().forEach { Text("· ${it.曲名} ${it.时间}", color = ThemeTextSecondary, fontSize = 13.sp) }
                }
            }
        }
    }
    val 目录 = 详情目录.value
    if (详情开.value && 目录 != null) {
        val 件 = 回?.get待确认()?.firstOrNull { it.目录 == 目录 }
        AlertDialog(onDismissRequest = CloseDetailAction(详情开),
            title = { Text(件?.曲名 ?: 目录) },
            text = {
                val d = 详情
                Text(when {
                    详情错.isNotEmpty() -> 详情错
                    d == null -> "加载中…"
                    else -> "谱库：${d.谱库}（${d.谱库文件}）\n来源：${d.来源}\n质检：${d.质检}\n${d.小节数} 小节 · ${d.音符数} 个音 · 音域 ${d.音域}" +
                        if (d.重复次数 > 0) "\n同名已有 ${d.重复次数} 件：${d.重复组.joinToString("、")}" else ""
                })
            },
            confirmButton = { TextButton(onClick = { 详情开.value = false; onEdit(目录, 件?.曲名 ?: "") }) { Text("去改谱") } },
            dismissButton = { TextButton(onClick = CloseDetailAction(详情开)) { Text("关闭") } })
    }
}
