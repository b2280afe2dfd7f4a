/*
 * Checks that LianbanTheme takes its colours from ThemeMode. With LIGHT stored, the composed
 * scheme's background and ThemeCard match the light constants. After DARK is stored, ThemeCard and
 * ThemeBg read outside composition give the dark ones without a recomposition.
 */
package com.alsanex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LianbanThemeTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun followsThemeModeLightAndDark() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        var background = Color.Unspecified
        var card = Color.Unspecified
        ThemeMode.setMode(ctx, ThemeMode.LIGHT)
        rule.setContent {
            LianbanTheme { background = MaterialTheme.colorScheme.background; card = ThemeCard }
        }
        rule.waitForIdle()
        // Each ColorKt getter yields the colour's packed Long, which is rebuilt into a Color from
        // its unsigned value.
        assertEquals(Color(ColorKt.getLightBg().toULong()), background)
        assertEquals(Color(ColorKt.getLightCard().toULong()), card)

        ThemeMode.setMode(ctx, ThemeMode.DARK)
        assertEquals(Color(ColorKt.getBgCard().toULong()), ThemeCard)
        assertEquals(Color(ColorKt.getBgDeep().toULong()), ThemeBg)
    }
}
