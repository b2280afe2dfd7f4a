@file:JvmName("音基入口Kt")

package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlin.random.Random
import kotlinx.coroutines.delay

@Composable
private fun ColumnScope.认音级页(on退出: () -> Unit, on序列练习: () -> Unit = {}) {
    val ctx = LocalContext.current
    val 本器 = 学生乐器.读(ctx)
    val 本谱号 = 学生乐器.谱号_of(本器)
    // 换了乐器就按乐器的默认谱号，否则沿用上次存下的谱号
    val 谱号 = remember {
        mutableStateOf(
            if (音基进度.读谱号乐器(ctx) != 本器) {
                三种谱号.firstOrNull { it.clef == 本谱号 } ?: 三种谱号[0]
            } else {
                音基进度.读谱号(ctx)
            }
        )
    }
    val 题号 = remember { mutableStateOf(0) }
    val 调号 = remember { mutableStateOf("C") }
    // An unknown key name falls back to 0.
    val 调号值 = 调号表.firstOrNull { it.first == 调号.value }?.second ?: 0
    // The pool is rebuilt only when the clef or the key value changes.
    val 池 = remember(谱号.value, 调号值) { 出题池(谱号.value, 调号值) }
    // Random.nextInt throws when 池 is empty, so 出题池 must return at least one item. This state is
    // not keyed on 池, so a new clef or key leaves the old 目标 in place until something assigns it.
    val 目标 = remember { mutableStateOf(池[Random.nextInt(池.size)]) }
    val 对数 = remember { mutableStateOf(0) }
    val 已答 = remember { mutableStateOf(false) }
    val 对否 = remember { mutableStateOf(false) }
    val 被选 = remember { mutableStateOf(-1) }
    val 锁定 = remember { mutableStateOf(false) }
    val 完 = remember { mutableStateOf(false) }
    val (谱面, 标签) = remember(谱号.value, 目标.value, 调号值) {
        认音级谱(谱号.value, 目标.value, 调号值)
    }

    // 答完后停一会儿再出下一题，答错停得更久
    LaunchedEffect(锁定.value, 对否.value) {
        if (锁定.value) {
            delay(if (对否.value) 700L else 1500L)
            下一题(池, 目标, 已答, 对否, 被选, 锁定, 题号, 完)
        }
    }
    // 一轮做完：记最好成绩并加积分
    LaunchedEffect(完.value) {
        if (完.value) {
            音基进度.存最好(ctx, 谱号.value.名, 对数.value)
            音基积分.加(ctx, 对数.value)
        }
    }

    Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clef and key changes are disabled once a round is finished.
            谱号按钮组(谱号.value, !完.value) { 新 ->
                谱号.value = 新
                音基进度.存谱号(ctx, 新.名)
                // Saving the instrument here makes the check above pick the saved clef next time.
                音基进度.存谱号乐器(ctx, 本器)
                重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("调号", color = ThemeTextHint, fontSize = 12.sp)
            Spacer(Modifier.width(6.dp))
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                for ((名, _) in 调号表) {
                    val 选中 = 名 == 调号.value
                    Box(
                        Modifier
                            .padding(end = 5.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (选中) Primary.copy(alpha = 0.22f) else ThemeCard)
                            .clickable(enabled = !完.value) {
                                调号.value = 名
                                重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
                            }
                            .padding(horizontal = 9.dp, vertical = 4.dp)
                    ) {
                        Text(
                            "1=$名",
                            color = if (选中) PrimaryLight else ThemeTextSecondary,
                            fontSize = 11.5.sp
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        if (完.value) {
            Text(
                "对了 ${对数.value}/10",
                color = ThemeTextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (对数.value == 10) "全对。这一级你已经稳了。"
                else if (对数.value >= 8) "不错，再走一轮把错的捞回来。"
                else "慢一点没关系：先认准这一条线，再往上/往下数。",
                color = ThemeTextSecondary,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(14.dp))
            Row {
                小按钮("再来一轮", true) {
                    重开一轮(题号, 对数, 完, 已答, 对否, 被选, 锁定, 谱号, 调号, 目标)
                }
                Spacer(Modifier.width(10.dp))
                小按钮("回音基首页", false) { on退出() }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("这是第几级？", color = ThemeTextSecondary, fontSize = 14.sp)
                Spacer(Modifier.width(8.dp))
                // 题号 counts from 0 and is shown from 1.
                Text("第 ${题号.value + 1}/10 题", color = ThemeTextHint, fontSize = 11.5.sp)
            }
        }
        Spacer(Modifier.height(8.dp))
        五线谱(
            谱面, 1, 1, 170.dp, null,
            if (已答.value) 1 else null,
            1.0f, true, { }, false, null, 标签, 120, 谱号.value.clef
        )
        Spacer(Modifier.height(10.dp))
        if (!完.value) {
            // Folds the MIDI number into a pitch class 0..11 that also holds for negative values,
            // e.g. midi 61 gives 1, and midi -1 gives -1 % 12 = -1, then +12 = 11, then % 12 = 11.
            val 目标音 = ((目标.value.midi % 12) + 12) % 12
            // 三行唱名按钮：第一行 7 个，后两行各 5 个
            for ((起, 个数) in listOf(0 to 7, 7 to 5, 12 to 5)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (i in 起 until 起 + 个数) {
                        // Every button whose pitch class equals the target is marked as the
                        // answer, so two spellings of one pitch can both light up.
                        val 是答案 = 已答.value && 认谱17半音[i] == 目标音
                        // 0 普通，1 正确答案，2 选错的那个
                        val 状态 = if (已答.value) {
                            if (是答案) {
                                1
                            } else if (锁定.value && !对否.value && 被选.value == i) {
                                2
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                        // Buttons are disabled while locked, so no second answer is taken during
                        // the wait.
                        唱名按钮(认谱17唱名[i], !锁定.value, 状态) {
                            答(完, 锁定, 已答, 被选, 目标, 对否, 对数, 谱号, i)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
        if (已答.value) {
            val 变号 = when (目标.value.变) {
                -1 -> "♭"
                1 -> "♯"
                else -> "♮"
            }
            val 说明 = if (对否.value) {
                "对了，就是 " + 目标.value.名字 + "（" + 目标.value.音名 + "）。"
            } else {
                "这是 " + 目标.value.名字 + "（谱上印的是 " + 变号 + "，" + 目标.value.音名 + "）。"
            }
            Text(说明, color = if (对否.value) Success else Warning, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(12.dp))
        小按钮("按书的序列练（开发中）", false, false) { }
        Spacer(Modifier.height(4.dp))
        Text("「按书的序列练」还在开发中，暂时不能点。", color = ThemeTextHint, fontSize = 11.sp)
        Spacer(Modifier.height(12.dp))
        Text(
            "练伴教材 · 认音级 第 " + 音基进度.级() + " 级 · " + 谱号.value.名 + "谱",
            color = ThemeTextHint,
            fontSize = 11.sp
        )
        Spacer(Modifier.height(16.dp))
    }
}
