/*
 * Lets the user pick one instrument from a grouped grid and hands the choice back through onDone.
 * The list starts as 学生乐器.兜底清单, and a one-time LaunchedEffect replaces it with the result of
 * 学生乐器.拉清单. 分组 re-buckets that list by 家族 whenever 清单 changes. 选中 is seeded from 学生乐器.读 and
 * changes only when a 乐器格 is tapped, while both bottom buttons call 学生乐器.存 before onDone. 必须选 only
 * changes the header: it hides the back button and turns the title into a question.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary

/**
 * 我的乐器：选要练的乐器。
 * 首次进入时强制选（没有返回）；之后在「设置→我的乐器」里能改。
 */
@Composable
fun InstrumentScreen(
    onBack: () -> Unit = {},
    onDone: (String) -> Unit = {},
    /** true=首次强制选（没按钮能退） ; false=从设置进来改（有返回） */
    必须选: Boolean = false
) {
    // Captured once and passed to every 学生乐器 call, including the saves inside the click handlers
    // below.
    val context = LocalContext.current
    // 动态乐器清单：默认兜底表秒出，联网拉到就换成服务端的
    var 清单 by remember { mutableStateOf(学生乐器.兜底清单) }
    // Set from 学生乐器.上次来自服务器 right after 拉清单 returns, so it reflects that fetch; it decides whether
    // the offline note is shown.
    var 来自服务器 by remember { mutableStateOf(false) }
    var 选中 by remember { mutableStateOf(学生乐器.读(context)) }
    // Starts true so the offline note stays hidden until the fetch has finished.
    var 拉取中 by remember { mutableStateOf(true) }
    // true 时展示组内全部乐器，否则只展示常见的
    var 显示全部 by remember { mutableStateOf(false) }
    // Compared with each entry's 名 by exact string, so any server entry whose name is not in this
    // list appears only after 显示全部 is turned on.
    val 常见 = listOf("钢琴", "电子琴", "古筝", "吉他", "尤克里里", "小提琴", "中提琴", "大提琴", "二胡", "长笛", "竹笛", "声乐")
    // Keyed on Unit, so it runs once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        清单 = 学生乐器.拉清单(context)
        来自服务器 = 学生乐器.上次来自服务器
        拉取中 = false
    }

    // Entries whose 家族 is none of the three keys land in no group. Groups with no entries in 清单
    // are dropped, but a group whose entries all fall outside 常见 still shows its title with no
    // tiles while 显示全部 is false.
    val 分组 = remember(清单) {
        listOf(
            "固定音高 · 键盘 / 打击 / 弹拨" to 清单.filter { it.家族 == "fixed" },
            "音高连续 · 弓弦 / 木管 / 簧管 / 人声" to 清单.filter { it.家族 == "continuous" },
            "铜管" to 清单.filter { it.家族 == "brass" }
        ).filter { it.second.isNotEmpty() }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 只有从设置进来才显示返回；首次强制，没地方去
            if (!必须选) {
                IconButton(onClick = onBack) {
                }
            } else Spacer(Modifier.width(16.dp))
            Text(
                if (必须选) "你练什么乐器？" else "我的乐器",
                color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
        }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Text(
                "选一次就好，以后在「设置」里能改。",
                color = ThemeTextSecondary, fontSize = 13.sp
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "先选一件。以后在「设置 → 我的乐器」里能改。",
                color = ThemeTextHint, fontSize = 12.sp, lineHeight = 18.sp
            )
            // Shown only after fetching has ended and the list did not come from the server.
            if (!拉取中 && !来自服务器) {
                Spacer(Modifier.height(6.dp))
                Text("（网络通了会自动更新成最新的乐器清单）", color = ThemeTextHint, fontSize = 11.5.sp)
            }

            分组.forEach { (组名, 全部) ->
                Spacer(Modifier.height(18.dp))
                Text(组名, color = ThemeTextSecondary, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(8.dp))
                // For example, a group with five entries of which two names are in 常见 shows two
                // tiles until 显示全部 is switched on.
                val 展示 = if (显示全部) 全部 else 全部.filter { it.名 in 常见 }
                // Tiles are laid out three per row, so seven items give rows of 3, 3 and 1. The
                // last row gets two weighted Spacers so that its single tile keeps a one-third
                // width.
                展示.chunked(3).forEach { 一行 ->
                    Row(Modifier.fillMaxWidth()) {
                        一行.forEach { 乐 ->
                            Box(Modifier.weight(1f).padding(end = 8.dp)) {
                                // Tapping only sets 选中, and nothing is saved until a bottom button
                                // is pressed. The selection also survives toggling 显示全部, even when
                                // the selected tile is then hidden.
                                乐器格(乐.名, 选中 == 乐.名) { 选中 = 乐.名 }
                            }
                        }
                        // 补齐最后一行空格，保持网格对齐
                        repeat(3 - 一行.size) { Spacer(Modifier.weight(1f).padding(end = 8.dp)) }
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }

            Spacer(Modifier.height(10.dp))
            Text(
                if (显示全部) "只看常见乐器" else "显示全部乐器",
                color = PrimaryLight, fontSize = 13.sp,
                modifier = Modifier.clickable { 显示全部 = !显示全部 }.padding(vertical = 6.dp)
            )
            Spacer(Modifier.height(22.dp))
            // This button is disabled while 选中 is empty, so this path only saves and reports a
            // non-empty name. 学生乐器.存 is not wrapped here, so if it throws, onDone is not reached.
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (选中.isEmpty()) ThemeCard else Primary)
                    .clickable(enabled = 选中.isNotEmpty()) { 学生乐器.存(context, 选中); onDone(选中) }
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (选中.isEmpty()) "先选一件乐器" else "就练 $选中",
                    color = if (选中.isEmpty()) ThemeTextHint else ThemeTextPrimary,
                    fontSize = 16.sp, fontWeight = FontWeight.Medium
                )
            }
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(ThemeCard)
                    .clickable {
                        // Unlike the main button, a throwing 学生乐器.存 is swallowed here and onDone
                        // still runs, possibly with an empty 选中.
                        try {
                            学生乐器.存(context, 选中)
                        } catch (_: Throwable) {
                        }
                        onDone(选中)
                    }
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(if (选中.isEmpty()) "稍后再说（先不选）" else "稍后再说", color = ThemeTextSecondary, fontSize = 14.sp)
            }
            Spacer(Modifier.height(10.dp))
            // Explains what skipping the choice means for the pitch column of the report.
            Text(
                "没选乐器时，报告里「音准」那一栏会写「本次不评」——因为钢琴和二胡的判法不同，" +
                "宁可不评，也不给一个错的分数。",
                color = ThemeTextHint, fontSize = 11.5.sp, lineHeight = 17.sp
            )
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws one selectable tile. When selected it shows a tinted Primary background, a 1.5dp Primary
 * border and bold PrimaryLight text. Otherwise it draws a 0dp border in the card colour with
 * normal-weight text.
 */
@Composable
private fun 乐器格(名字: String, 已选: Boolean, 点: () -> Unit) {
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (已选) Primary.copy(alpha = 0.18f) else ThemeCard)
            .border(if (已选) 1.5.dp else 0.dp, if (已选) Primary else ThemeCard, RoundedCornerShape(12.dp))
            .clickable { 点() }.padding(vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            名字,
            color = if (已选) PrimaryLight else ThemeTextPrimary,
            fontSize = 14.sp,
            fontWeight = if (已选) FontWeight.Bold else FontWeight.Normal
        )
    }
}
