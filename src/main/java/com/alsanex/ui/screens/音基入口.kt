package com.alsanex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.Warning

// The home tiles' icons. The rest of this file still stands in pieces (____.17/.20/.21/.23.kt,
// EarTrainingEntry*.kt) that are out of the build; their art is lost, so each icon is a plain
// placeholder: one solid shape in its own colour.

@Composable
fun 计划图标(mod: Modifier) {
    Canvas(mod) {
        drawRoundRect(Primary, cornerRadius = CornerRadius(size.minDimension / 5f))
    }
}

@Composable
fun 认谱图标(mod: Modifier) {
    Canvas(mod) {
        drawOval(Warning, Offset(0f, size.height * 0.2f), Size(size.width, size.height * 0.6f))
    }
}

@Composable
fun 调音图标(mod: Modifier) {
    Canvas(mod) {
        drawCircle(Success)
    }
}
