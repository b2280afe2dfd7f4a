/*
 * Draws one option row's label so that selection is visible through its marker, color and font
 * weight.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary as primary
import com.alsanex.ui.theme.ThemeTextPrimary as themeTextPrimary

/** 选项行文字：选中的用实心圆点和主色。 */
@Composable
internal fun RowScope.SettingsOptionText(选中: Boolean, 名: String) {
    // Selected rows get "● ", the primary color and one font weight. Others get "○ ",
    // themeTextPrimary and the other weight. fillMaxWidth stretches the text across the row.
    Text(
        if (选中) "● $名" else "○ $名",
        modifier = Modifier.fillMaxWidth(),
        color = if (选中) primary else themeTextPrimary,
        fontSize = 15.sp,
        fontWeight = if (选中) z2.p.n else z2.p.l,
    )
}
