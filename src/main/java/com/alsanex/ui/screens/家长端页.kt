/*
 * Shows a parent how their children have been practising, backed by the network calls on 家长Api.
 * One LaunchedEffect keyed on the refresh counter loads the child list, selects the first child if
 * none is selected, then fetches that child's summary and a daily text. Raising refresh, through
 * the refresh link or a successful binding, cancels any run in progress and starts it again.
 * Switching children uses a separate coroutine that fetches only the summary. Both paths write
 * summary only if selectedId still equals the id they fetched, so a slow reply for an earlier
 * child cannot replace a newer one. With no children the screen shows a binding form; otherwise it
 * shows the daily card, child chips, counts and record lists.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeBg
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeCardHover
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.round
import kotlinx.coroutines.launch

/** 总分大于 0 时以「总分」为准；否则退回三项中大于 0 的平均。 */
private fun 一次得分(r: 家长记录): Int {
    // A positive total wins outright, and the other three fields are ignored.
    if (r.总分 > 0) return r.总分
    // Zero or negative sub-scores are dropped so they do not pull the average down. For example,
    // 80, 0 and 75 average over two values, not three.
    val vals = listOf(r.音准, r.节奏, r.速度稳定).filter { it > 0 }
    if (vals.isEmpty()) return 0
    // kotlin.math.round rounds ties to the even integer. So [80, 75] gives 77.5 and rounds to 78,
    // while [80, 73] gives 76.5 and rounds to 76.
    return round(vals.average()).toInt()
}

/**
 * 家长端：「今天 / 近七天」卡片 + 一条每日汇总 + 多孩子切换；还没有孩子时输入 6 位绑定码绑定。
 * [onExit] 由「退出登录」触发。
 */
@Composable
fun 家长端Screen(孩子名: String? = "", onExit: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays empty both before the first load and after a failed one, and either way the binding
    // form is shown.
    var children by remember { mutableStateOf<List<家长孩子>>(emptyList()) }
    // Null until the first load picks a child. Both fetch paths compare against it to discard
    // replies for a child that is no longer selected.
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var summary by remember { mutableStateOf<家长汇总?>(null) }
    var pin by remember { mutableStateOf("") }
    var hint by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    // A counter used only as the LaunchedEffect key, so each increment reruns the whole load.
    var refresh by remember { mutableIntStateOf(0) }
    var daily by remember { mutableStateOf("") }

    // Because refresh is the key, incrementing it cancels the running block and starts a fresh
    // one. The first run happens on entering composition.
    LaunchedEffect(refresh) {
        loading = true
        val kids = 家长Api.孩子们(ctx)
        // A null result means the request failed. It is shown as no children, which switches the
        // screen to the binding form.
        children = kids ?: emptyList()
        // An existing selection is kept across refreshes. Only the first load, or the one right
        // after the first binding, picks a child.
        if (selectedId == null) selectedId = children.firstOrNull()?.id
        // The id is captured before the suspending call, so the check below can tell whether 换孩子
        // changed the selection in the meantime.
        val sid = selectedId
        // With no child selected, no request is made and summary becomes null.
        val s = sid?.let { 家长Api.汇总(ctx, it) }
        if (selectedId == sid) summary = s
        // Any failure other than cancellation while fetching the daily summary yields an empty string, which hides the
        // daily card without affecting the children or summary already loaded.
        daily = runCatching {
            // A null reply from 每日 also becomes an empty string.
            家长Api.每日(ctx)?.optString("汇总") ?: ""
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault("")
        // Only a failed child list sets this message. Since that failure leaves children empty,
        // the message appears under the binding form, the only place hint is shown.
        if (kids == null) hint = "网络不通，检查一下网络或重新登录"
        loading = false
    }

    // 切换到另一个孩子并重新拉取他的汇总
    fun 换孩子(id: Int) {
        // Runs in the screen's own scope, not the LaunchedEffect. A later refresh therefore does
        // not cancel it, and the id check on the reply is what keeps its result from landing on
        // the wrong child.
        scope.launch {
            // The selection changes at once, so the chip highlights before the data arrives. The
            // old summary stays visible until the reply comes.
            selectedId = id
            loading = true
            val s = 家长Api.汇总(ctx, id)
            if (selectedId == id) summary = s
            loading = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("家长端", color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("孩子练得怎么样，一眼看清", color = ThemeTextSecondary, fontSize = 12.5.sp)
            }
            Text(
                "退出登录",
                color = ThemeTextHint,
                fontSize = 13.sp,
                modifier = Modifier.clickable { onExit() },
            )
        }

        // Weighted so that only the area under the fixed header scrolls.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            if (children.isEmpty()) {
                // 还没有孩子：输入绑定码
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(ThemeCard)
                        .padding(16.dp),
                ) {
                    Column {
                        Text("绑定孩子", color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "让老师打开教师端 →「学生卡片 → 🔑家长码」，把这 6 位数字发给你：",
                            color = ThemeTextSecondary,
                            fontSize = 12.5.sp,
                            lineHeight = 18.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(ThemeBg)
                                .padding(12.dp),
                        ) {
                            // The placeholder sits in the same Box behind the field and shows only
                            // while nothing has been typed.
                            if (pin.isEmpty()) {
                                Text("输入 6 位绑定码", color = ThemeTextHint, fontSize = 15.sp)
                            }
                            BasicTextField(
                                value = pin,
                                onValueChange = { pin = it.filter { ch -> ch.isDigit() }.take(6) },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = TextStyle(
                                    color = ThemeTextPrimary,
                                    fontSize = 18.sp,
                                    letterSpacing = 6.sp,
                                ),
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (pin.length == 6) Primary else ThemeCardHover)
                                .clickable(enabled = pin.length == 6) {
                                    scope.launch {
                                        loading = true
                                        // Only the success flag in the first component is used.
                                        val ok = 家长Api.绑定(ctx, pin).first
                                        if (ok) {
                                            hint = "已绑定成功"
                                            // Restarts the load effect. A non-empty child list
                                            // then replaces this form with the summary view.
                                            refresh++
                                        } else {
                                            hint = "绑定码无效或过期，请重发"
                                        }
                                        // The code is cleared after both success and failure, so a
                                        // retry means typing all six digits again.
                                        pin = ""
                                        loading = false
                                    }
                                }
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (pin.length == 6) "绑定" else "输入 6 位数字后绑定",
                                color = if (pin.length == 6) Color.White else ThemeTextHint,
                                fontSize = 14.sp,
                            )
                        }
                        if (hint.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                hint,
                                color = if ("已绑定" in hint) Success else Color(0xFFFF6B6B),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            } else {
                // 今天的一条汇总
                if (daily.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(ThemeCard)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        Column {
                            Text("今天 · 一条汇总", color = Primary, fontSize = 12.sp)
                            Spacer(Modifier.height(4.dp))
                            Text(daily, color = ThemeTextPrimary, fontSize = 13.5.sp, lineHeight = 20.sp)
                            // Defaults to 0 while no summary is loaded, which hides the weekly
                            // line.
                            val week = summary?.近七天 ?: 0
                            if (week > 0) {
                                Spacer(Modifier.height(6.dp))
                                // Ranks records with 一次得分. maxByOrNull keeps the first of equal
                                // scores and returns null for an empty list, which leaves bestText
                                // empty.
                                val best = summary?.记录?.maxByOrNull { 一次得分(it) }
                                val bestText = best?.let { "，最好一次《${it.曲名}》${一次得分(it)} 分" } ?: ""
                                Text(
                                    "近 7 天练了 $week 次$bestText",
                                    color = ThemeTextSecondary,
                                    fontSize = 12.5.sp,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))

                // 多孩子切换 + 刷新
                Row(Modifier.fillMaxWidth()) {
                    children.forEach { c ->
                        val sel = c.id == selectedId
                        Box(
                            Modifier
                                .padding(end = 8.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (sel) Primary else ThemeCard)
                                .clickable { 换孩子(c.id) }
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                        ) {
                            Text(
                                c.名,
                                color = if (sel) Color.White else ThemeTextSecondary,
                                fontSize = 13.sp,
                            )
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    Text(
                        if (loading) "刷新中…" else "刷新",
                        modifier = Modifier.clickable { refresh++ }.padding(top = 8.dp),
                        color = PrimaryLight,
                        fontSize = 12.5.sp,
                    )
                }

                val v = summary
                // Null means the summary is still loading or the fetch returned nothing. The
                // loading flag picks which message to show.
                if (v == null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        if (loading) "正在读孩子最近练琴记录…" else "还没读到记录，点刷新试试",
                        color = ThemeTextSecondary,
                        fontSize = 13.sp,
                    )
                } else {
                    Spacer(Modifier.height(10.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(ThemeCard)
                            .padding(16.dp),
                    ) {
                        Column {
                            Text("今天练了没有", color = ThemeTextHint, fontSize = 12.5.sp)
                            Spacer(Modifier.height(6.dp))
                            Text(
                                if (v.今天 > 0) "练了 ${v.今天} 次" else "今天还没练",
                                color = if (v.今天 > 0) Success else ThemeTextSecondary,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "近 7 天练了 ${v.近七天} 次（含今天 ${v.今天} 次）",
                                color = ThemeTextHint,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    // 最近一次
                    if (v.记录.isNotEmpty()) {
                        // The first record is treated as the latest, so the list is expected
                        // newest-first. The older-records card relies on the same order.
                        val last = v.记录.first()
                        Spacer(Modifier.height(10.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(ThemeCard)
                                .padding(16.dp),
                        ) {
                            Column {
                                Text("最近一次", color = ThemeTextHint, fontSize = 12.5.sp)
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    last.曲名.ifEmpty { "（未命名）" },
                                    color = ThemeTextPrimary,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Spacer(Modifier.height(6.dp))
                                Row {
                                    Text("🎯 音准 ${last.音准}", color = ThemeTextSecondary, fontSize = 13.sp)
                                    Spacer(Modifier.width(14.dp))
                                    Text("🥁 节奏 ${last.节奏}", color = ThemeTextSecondary, fontSize = 13.sp)
                                    Spacer(Modifier.width(14.dp))
                                    Text("⏱ 速度 ${last.速度稳定}", color = ThemeTextSecondary, fontSize = 13.sp)
                                }
                                Spacer(Modifier.height(4.dp))
                                // Shows at most the first 16 characters of the time text. Shorter
                                // strings appear whole.
                                Text(last.时间.take(16), color = ThemeTextHint, fontSize = 11.5.sp)
                            }
                        }
                    }

                    // 近 7 天逐日
                    Spacer(Modifier.height(10.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(ThemeCard)
                            .padding(16.dp),
                    ) {
                        Column {
                            Text("近 7 天", color = ThemeTextHint, fontSize = 12.5.sp)
                            Spacer(Modifier.height(6.dp))
                            // With no days, the message is shown and the loop below draws nothing.
                            if (v.每天.isEmpty()) {
                                Text("这 7 天还没有记录", color = ThemeTextSecondary, fontSize = 13.sp)
                            }
                            v.每天.forEach { d ->
                                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                    Text(
                                        d.日,
                                        Modifier.width(96.dp),
                                        color = ThemeTextSecondary,
                                        fontSize = 13.sp,
                                    )
                                    Text(
                                        "${d.次数} 次",
                                        Modifier.weight(1f),
                                        color = ThemeTextPrimary,
                                        fontSize = 13.sp,
                                    )
                                    Text("节奏均分 ${d.节奏均分}", color = ThemeTextHint, fontSize = 12.sp)
                                }
                            }
                        }
                    }

                    // 更早的记录（除最近一次外最多 8 条）
                    if (v.记录.size > 1) {
                        Spacer(Modifier.height(10.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(ThemeCard)
                                .padding(16.dp),
                        ) {
                            Column {
                                Text("更早的记录", color = ThemeTextHint, fontSize = 12.5.sp)
                                Spacer(Modifier.height(4.dp))
                                // Skips the latest record and shows up to the next eight. With 12
                                // records, those ranked 2 to 9 appear.
                                v.记录.drop(1).take(8).forEach { r ->
                                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                        Column(Modifier.weight(1f)) {
                                            Text(
                                                r.曲名.ifEmpty { "（未命名）" },
                                                color = ThemeTextPrimary,
                                                fontSize = 13.sp,
                                            )
                                            Text(r.时间.take(16), color = ThemeTextHint, fontSize = 11.sp)
                                        }
                                        Text("节奏 ${r.节奏}", color = ThemeTextSecondary, fontSize = 12.sp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Bottom spacing so the last card does not sit against the screen edge when scrolled
            // to the end.
            Spacer(Modifier.height(24.dp))
        }
    }
}
