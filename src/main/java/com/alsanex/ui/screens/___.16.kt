package com.alsanex.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary

// Result panel shown after a round: summary line, one row per note, and the action buttons.
@Composable
private fun 结果区(
    全部音: List<认谱音>,
    没认对: List<认谱音>,
    全过: Boolean,
    一次就对: Int,
    答完了: Boolean,
    on只练: () -> Unit,
    on全部重来: () -> Unit,
    on去下一步: () -> Unit,
    on返回: () -> Unit
) {
    Spacer(modifier = Modifier.height(10.dp))

    // The full-pass check comes first, so a pass wins even when 答完了 is false; an unfinished round
    // gets neither praise nor a miss count.
    val headline = when {
        全过 -> "本曲 ${全部音.size} 个音你全认对了"
        !答完了 -> "这一轮先练到这里"
        else -> "还有 ${没认对.size} 个音没认对"
    }
    Text(
        text = headline,
        color = if (全过) Success else Accent,
        fontSize = 19.sp, fontWeight = FontWeight.Bold
    )

    Spacer(modifier = Modifier.height(4.dp))

    val subtitle = when {
        全过 -> "认谱这关过了（${一次就对}/${全部音.size} 个音是一次就对的）⇒ 可以进第3步音准了。"
        // The correct count is total minus missed, e.g. 8 notes with 3 missed gives "已认对 5/8".
        !答完了 -> "已认对 ${全部音.size - 没认对.size}/${全部音.size} 个音；这一轮没走完，不计入进度 —— 下次再来也行。"
        else -> "认错一个音 = 那个音以后永远弹错 ⇒ 这一步要「全对」才过。先把下面这几个音认会。"
    }
    Text(
        text = subtitle, color = ThemeTextSecondary, fontSize = 12.5.sp
    )
    Spacer(modifier = Modifier.height(12.dp))

    // 逐音报告
    全部音.forEach { note ->
        val isOk = 没认对.none { it.midi == note.midi }
        // Wrong notes are matched by midi, so every row sharing a pitch with a missed note shows
        // ❌, even if only one of them was answered wrong.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(ThemeCard)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (isOk) "✅" else "❌",
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = note.标签,
                color = if (isOk) ThemeTextPrimary else Accent,
                fontSize = 15.sp,
                fontWeight = if (isOk) FontWeight.Medium else FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "音名 ${note.音名}",
                color = ThemeTextHint, fontSize = 11.5.sp
            )
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // Practising only the missed notes is offered whenever the round was not a full pass,
    // including an unfinished one.
    if (!全过) {
        主按钮("只练这 ${没认对.size} 个音", on只练)
        Spacer(modifier = Modifier.height(8.dp))
    }
    次按钮("全部再认一遍", on全部重来)
    Spacer(modifier = Modifier.height(8.dp))
    // Moving on to step 3 is offered only after a full pass, matching the all-correct rule in the
    // subtitle.
    if (全过) {
        主按钮("接着练第3步 · 音准", on去下一步)
        Spacer(modifier = Modifier.height(8.dp))
    }
    次按钮("返回（选别的关）", on返回)
}
