/*
 * Draws one bar chip in a lazy list. invoke reads bars[index], works out three flags, and picks
 * the border, fill and text colours from them in priority order. The class holds the inputs for
 * the whole list, so one instance can draw every index. Tapping a chip passes the bar's 号 to
 * onSelect through ScoreEditPageBarClickAction.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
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
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlin.math.abs

/** 小节列表中的单个小节按钮：按选中、当前小节和拍数是否凑满着色 */
internal class ScoreEditPageBarItem(
    private val bars: List<改谱小节>,
    private val snapshot: 改谱快照,
    private val selected: 改谱选中?,
    private val part: Int,
    private val current: Int,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    public operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be inside bars, or this throws IndexOutOfBoundsException.
        val bar = bars[index]
        // A difference of up to 0.01 still counts as complete. For example, 拍数和 3.995 against 应每拍
        // 4.0 differs by 0.005, so the bar is complete, but 3.5 is not.
        val complete = abs(bar.拍数和 - snapshot.应每拍) <= 0.01
        // A null selection yields null, and == true turns that into false. A match needs the same
        // part and the same 号.
        val isSelected =
            selected?.let { it.声部 == part && it.小节 == bar.号 } == true
        val isCurrent = current == bar.号
        // Selected beats current, and current beats incomplete, so a selected incomplete bar still
        // gets a Primary border.
        val borderColor =
            when {
                isSelected -> Primary
                isCurrent -> Success
                !complete -> Warning
                else -> Color.Transparent
            }
        // Current has no fill of its own, so a complete current bar keeps ThemeCard and shows only
        // its Success border.
        val background =
            when {
                isSelected -> Primary
                !complete -> Warning.copy(alpha = 0.22f)
                else -> ThemeCard
            }
        val textColor =
            when {
                isSelected -> Color.White
                !complete -> Warning
                else -> ThemeTextSecondary
            }
        // Clip comes first, so the fill, border and click feedback all keep the 9 dp rounded
        // shape. Padding comes after clickable, so the padded area responds to taps.
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(background)
                    .border(
                        if (isCurrent) {
                            // The width depends only on isCurrent, so a selected current bar draws
                            // a 2 dp Primary border.
                            2.dp
                        } else {
                            1.dp
                        },
                        borderColor,
                        RoundedCornerShape(9.dp),
                    )
                    .clickable(onClick = ScoreEditPageBarClickAction(onSelect, bar))
                    .padding(horizontal = 9.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                bar.号.toString(),
                color = textColor,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
