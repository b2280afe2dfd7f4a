package com.alsanex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.PrimaryLight
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import z1.s_2

// Draws a 4×4 dot grid; every other dot is highlighted with a halo.
@Composable
internal fun 节奏图标(mod: Modifier) {
    Canvas(mod, onDraw = {
        val dotColor = PrimaryLight.copy(alpha = 0.55f)
        val dotPrimary = Primary
        val step = size.width / 4f
        val r = size.width * 0.08f
        var gx = 0
        while (gx < 4) {
            var gy = 0
            while (gy < 4) {
                // Centres run from step to 4×step: with a width of 100, step is 25, so dots sit at
                // 25, 50, 75 and 100.
                val cx = gx * step + step
                val cy = gy * step + step
                // An odd coordinate sum gives a checkerboard, so 8 of the 16 dots get the halo,
                // drawn at 1.8× the dot radius.
                if ((gx + gy) % 2 == 1) {
                    drawCircle(dotPrimary, r, center = Offset(cx, cy))
                    drawCircle(dotPrimary.copy(alpha = 0.3f), r * 1.8f, center = Offset(cx, cy))
                } else {
                    drawCircle(dotColor, r, center = Offset(cx, cy))
                }
                gy++
            }
            gx++
        }
    })
}

// A card is only clickable (and drawn in full colour) when onClick is given.
@Composable
private fun 板块卡(图: @Composable () -> Unit, 名: String, 说明: String, 右标: String, onClick: (() -> Unit)?) {
    // The onClick!! below runs only when this is true, so it cannot throw.
    val clickable = onClick != null
    // Clip comes before background and clickable so the fill and ripple follow the rounded
    // corners; the inner padding comes after clickable so the whole card is the touch target.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp)).background(ThemeCard)
            .let { if (clickable) it.clickable { onClick!!() } else it }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) { 图() }
        Spacer(modifier = Modifier.width(14.dp))
        // Weight gives this column all the width left after the icon and the right label.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = 名, color = if (clickable) ThemeTextPrimary else ThemeTextHint, fontSize = 16.sp, fontWeight = z2.p_2.m)
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = 说明, color = ThemeTextSecondary, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = 右标, color = if (clickable) PrimaryLight else ThemeTextHint, fontSize = 12.sp)
    }
}

@Composable
private fun 小按钮(字: String, 实: Boolean, 可用: Boolean = true, onClick: () -> Unit) {
    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(when {
        // The disabled check comes first, so it overrides 实 for both the background and the text
        // colour; a disabled button also gets no click handler.
        !可用 -> ThemeCard.copy(alpha = 0.55f)
        实 -> Primary
        else -> ThemeCard
    }).let { if (可用) it.clickable { onClick() } else it }.padding(horizontal = 18.dp, vertical = 9.dp)) {
        Text(text = 字, color = when {
            !可用 -> ThemeTextHint
            实 -> s_2.c
            else -> ThemeTextSecondary
        }, fontSize = 13.5.sp, fontWeight = z2.p_2.m)
    }
}
