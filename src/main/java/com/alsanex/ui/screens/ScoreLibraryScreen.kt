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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary

/** 本机自带的曲子：离线谱面里登记的每一首，带速度、拍号和调号 */
fun 本地曲库(ctx: Context): List<ScoreItem> = 离线谱面.文件名.mapNotNull { file ->
    val 谱 = 离线谱面.取(file) ?: return@mapNotNull null
    ScoreItem(谱.曲名, 谱.小节.sumOf { it.音.size }, 谱.拍号, true, file = file,
        拍号 = 谱.拍号, 调号 = 谱.调号, tempo = 谱.速度)
}

/** 曲库：选一首去练（name, file, tempo, 拍号, 调号, 单遍），或去上传自己的谱 */
@Composable
fun ScoreLibraryScreen(
    onBack: () -> Unit,
    onPick: (String, String, Int, String, Int, Boolean) -> Unit,
    onUpload: () -> Unit = {},
) {
    val context = LocalContext.current
    var list by remember { mutableStateOf(emptyList<ScoreItem>()) }
    LaunchedEffect(Unit) { list = 本地曲库(context) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp, 12.dp, 16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "返回", tint = ThemeTextPrimary) }
            Text("曲库", color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("上传乐谱", color = Color.White, fontSize = 13.sp, modifier = Modifier.clip(RoundedCornerShape(14.dp))
                .background(Primary).clickable { onUpload() }.padding(14.dp, 7.dp))
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(list) { item ->
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(ThemeCard)
                    .clickable { onPick(item.name, item.file, item.tempo, item.拍号, item.调号, item.可只弹一遍) }
                    .padding(16.dp)) {
                    Text(item.name, color = ThemeTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("${item.timesig} ｜ ♩=${item.tempo} ｜ ${item.notes} 个音", color = ThemeTextSecondary, fontSize = 12.5.sp)
                }
            }
        }
    }
}
