package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAudio
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J23c, in a JVM of its own like every test class (README): the long-note drill of 音准页. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PitchDrillTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** J23c: holding the asked note for the long-note drill scores a point; the drill asks one of the sung band's notes. */
    @Test
    fun holdingTheAskedNoteScoresAPoint() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.setContent { 音基入口Screen({}) }
        rule.onNodeWithText("音准").performClick()
        rule.onNodeWithText("唱").performClick()
        rule.onNodeWithText("女声").performClick()
        // the target shows only on the staff: each note of the band is held, on a fresh start, until one scores
        for (midi in listOf(60, 62, 64, 65, 67)) {
            TestAudio.playTone(440.0 * Math.pow(2.0, (midi - 69) / 12.0), 44100)
            rule.onNodeWithText("开始练（演奏或演唱）").performClick()
            val scored = runCatching { waitForText("准了！+1 分") }.isSuccess
            if (scored) break
            rule.onNodeWithText("听着…（再点一下停）").performClick()
        }
        rule.onNodeWithText("本轮已准 1 题", substring = true).assertExists()
        assertEquals(1, MusicTheoryPoints.INSTANCE.读(ctx))
    }
}
