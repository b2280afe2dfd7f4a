package com.alsanex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary

// Register of a clef as (lowest, highest) pitch.
private fun 音区(谱号: 谱号项): Pair<Int, Int> = when (谱号.名) {
    "高音" -> 53 to 95
    "低音" -> 33 to 67
    else -> 43 to 77
}

// Entry screen of the self-study: a menu that opens sub-pages; back returns to the menu first.
@Composable
fun 音基入口Screen(
    onBack: () -> Unit,
    on节奏跟读: () -> Unit = {},
    on序列练习: () -> Unit = {},
    on听音: () -> Unit = {},
    标题: String = "音基自学",
    起始页: Int = 0,
) {
    // Page 0 is the menu and 1 to 4 are sub-pages; any other value also shows the menu. The
    // initial page is read once, so a later change to 起始页 does not move an open screen.
    var page by remember { mutableStateOf(起始页) }
    val ctx = LocalContext.current
    // Failures of the background sync are ignored.
    LaunchedEffect(Unit) { runCatching { 学生乐器.同步(ctx) } }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A sub-page returns to the menu first; only a press on page 0 leaves the screen
            // through onBack.
            IconButton(onClick = { if (page != 0) page = 0 else onBack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Column(Modifier.weight(1f)) {
                Text(标题, color = ThemeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Pages 0 and 4 share the default subtitle.
                Text(
                    when (page) {
                        1 -> "认谱 · 认音级"
                        2 -> "节奏 · 节拍器与跟拍"
                        3 -> "音准 · 调音器与长音"
                        else -> "不判分的自学练习（不进综合评价）"
                    },
                    color = ThemeTextSecondary,
                    fontSize = 12.5.sp
                )
            }
        }
        // Each sub-page gets a callback that sets page to 0, so closing it returns to the menu,
        // not out of the screen.
        when (page) {
            1 -> 认音级页({ page = 0 }, on序列练习)
            2 -> 节奏页({ page = 0 }, on节奏跟读)
            3 -> 音准页({ page = 0 })
            4 -> 听音Screen({ page = 0 })
            else -> 音基菜单(
                { page = 1 },
                { page = 2 },
                { page = 3 },
                { page = 4 },
            )
        }
    }
}
