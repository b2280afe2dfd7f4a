package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.alsanex.StartApp
import com.alsanex.TestAudio
import com.alsanex.ui.navigation.AppNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J10, steps 2 (认谱) and 3 (音准) of the practice route, on 牧羊童: step 2 chosen on the practice page the navigation opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PracticeStepsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val 谱 = 离线谱面.取("牧羊童.txt")!!

    private fun show(stage: Int) = rule.setContent {
        PracticeScreen(stage = stage, status = "练习中", title = "牧羊童", scoreFile = "牧羊童.txt", bpm = 85,
            拍号 = "4/4", 调号 = -1, 段起 = 1, 段长 = 1, 可只弹一遍 = false)
    }

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()

    /** A tap on the staff page where it shows a note: the page hands {bar, bf} to its bridge (Robolectric runs no script). */
    private fun tapStaff(bar: Int, beat: Float) {
        rule.waitForIdle()
        val bridge = shadowOf(webViews(rule.activity.window.decorView).last()).getJavascriptInterface("lianban") as 点谱桥
        bridge.tap("{\"bar\":$bar,\"bf\":$beat}")
        rule.waitForIdle()
    }

    /** Taps the note's places in score order while the find question is still asked (only the shown page counts). */
    private fun find(midi: Int) = 谱.小节.forEach { b ->
        b.音.filter { it.midi == midi }.forEach { if (rule.onAllNodes(hasText("请点出这个音")).fetchSemanticsNodes().isNotEmpty()) tapStaff(b.号, it.拍) }
    }

    /** The practice route as the navigation opens it: the library, then 牧羊童, then a step chosen on the practice page. */
    private fun openPieceInTheApp() {
        StartApp.pastFirstRun(ctx, 使用方式.学生版)
        rule.setContent { AppNavigation("", 0, 0, false, 0, 0, 0, 0, 0, {}, 0, {}, false, "scores") }
        tap("牧羊童")
        waitForText("第 1–")
    }

    @Test
    fun noteReadingChosenOnThePracticePagePassedWithOneMissRecordsGate2AndReturnsToTheStepChoice() {
        openPieceInTheApp()
        rule.onNodeWithText("✅", substring = true).assertDoesNotExist()
        rule.onNodeWithText("认谱").performClick()
        val notes = 本曲音表(谱, 谱.调号)
        tap("开始认谱（每个音两道题）")
        // one miss: the first note is asked, the second one is tapped
        val second = 谱.小节.flatMap { b -> b.音.map { b.号 to it } }.first { it.second.midi == notes[1].midi }
        tapStaff(second.first, second.second.拍)
        waitForText("❌ 这个音是「${notes[0].标签}")
        tap(notes[0].标签)
        for (n in notes.drop(1)) { find(n.midi); tap(n.标签) }
        find(notes[0].midi)
        waitForText("本曲 ${notes.size} 个音你全认对了")
        rule.onNodeWithText("（${notes.size - 1}/${notes.size} 个音是一次就对的）", substring = true).assertExists()
        assertTrue(TrainingProgress.INSTANCE.已过(ctx, 2, "牧羊童.txt"))
        // back on the practice page, the step passed shows its ✅ in the choice
        tap("返回（选别的关）")
        rule.onNode(hasText("认谱") and hasText("✅ 已过")).assertExists()
    }

    private fun hz(midi: Int) = 440.0 * Math.pow(2.0, (midi - 69) / 12.0)

    private fun sing(midis: List<Int>) = midis.forEach { midi ->
        TestAudio.playTone(hz(midi), 44100)
        waitForText("录这个音")
        tap("录这个音")
        waitForText(if (midi == midis.last()) "整体" else "第 ${midis.indexOf(midi) + 2}/")
    }

    @Test
    fun inTuneNotesPassGate3AndASemitoneOffNamesTheNote() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        show(3)
        TestAudio.playTone(440.0, 44100)
        tap("开始调音")
        waitForText("A4  ")
        tap("调好了，开始测音准")
        // bar 1 of 牧羊童: D4 D4 A4 G4 F4 G4
        sing(listOf(62, 69, 67, 65))
        waitForText("这一段的音都准了")
        rule.onNodeWithText("整体是准的", substring = true).assertExists()
        assertTrue(TrainingProgress.INSTANCE.已过(ctx, 3, "牧羊童.txt"))

        tap("再测一遍")
        sing(listOf(62, 69, 67, 66))
        waitForText("还有音不准")
        rule.onNodeWithText("F4：偏高100 音分", substring = true).assertExists()
        rule.onNodeWithText("D4：准", substring = true).assertExists()
        assertEquals(false, TrainingProgress.INSTANCE.上次过(ctx, 3, "牧羊童.txt"))
    }
}
