package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary

@Composable
private fun 主按钮(字: String, onClick: () -> Unit) {
    // The clip comes before clickable, so the ripple stays inside the rounded shape. The padding
    // comes after it, so the whole padded area takes taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Primary)
            .clickable { onClick() }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = 字, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Splits a key of the form "a#b" into its two numbers; missing or unparsable parts become 1. */
fun 拆键(k: String): Pair<Int, Int> {
    val i = k.indexOf('#')
    // A negative index means there is no '#', and zero means nothing comes before it; both give 1
    // to 1 whole. So "#5" yields (1,1), not (1,5).
    if (i <= 0) return 1 to 1
    val a = k.substring(0, i).toIntOrNull() ?: 1
    // Everything after the first '#' is parsed: "3#5" gives (3,5), "3#" and "3#x" give (3,1), and
    // "3#5#7" gives (3,1).
    val b = k.substring(i + 1).toIntOrNull() ?: 1
    return a to b
}

@Composable
private fun 提问条(
    题: 认谱题,
    已点: Int,
    共: Int,
    积分: Int,
    提示: String,
    提示好: Boolean,
) {
    val 底色 = if (题.找音) Primary.copy(alpha = 0.16f) else Accent.copy(alpha = 0.18f)
    val 强调色 = if (题.找音) Primary else Accent
    // The outer padding comes before clip and background, so it leaves a margin outside the tinted
    // card. The inner padding insets the text within it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(底色)
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (题.找音) "请点出这个音" else "这个音唱什么？",
                color = 强调色,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The weighted spacer pushes the score to the right edge.
            Spacer(Modifier.weight(1f))
            Text(text = "积分 $积分", color = ThemeTextHint, fontSize = 12.sp)
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (题.找音) "「${题.音.标签}」" else "看粉色框住的那个音",
                color = ThemeTextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            // The tap count only appears in find-the-note mode when the note occurs more than once
            // in the row.
            if (题.找音 && 共 > 1) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "已点 $已点/$共",
                    color = 强调色,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        if (题.找音) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = if (共 > 1) "这一行里这个音出现了 $共 次 —— 每一个都要点到" else "点在符头上；点错行也算错",
                color = ThemeTextHint,
                fontSize = 11.5.sp
            )
        }
        // An empty hint shows nothing. Otherwise 提示好 picks the success or accent colour.
        if (提示.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = 提示,
                color = if (提示好) Success else Accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun 次按钮(字: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = 字, color = ThemeTextPrimary, fontSize = 15.sp)
    }
}
