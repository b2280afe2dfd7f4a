/*
 * Runs PracticeScreen through a real take: TestAudio plays notes, the take is started and stopped
 * by content description, and the test waits until onFinish switches the content to ReportScreen.
 * finished and run are Compose state, so changing them between takes recomposes the content
 * afresh. Further tests cover a take without login, which lands in the pending list, and a
 * permission launcher that always refuses.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import com.alsanex.TestAudio
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J10: practice counts in, records the microphone, has the piece judged and ends in the report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PracticeScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Compose state, so setting it from onFinish swaps in the report. It is also read by
     * waitUntil.
     */
    private var finished by mutableStateOf(false)
    /**
     * Bumping run changes the key, which throws away PracticeScreen's remembered state for the
     * next take.
     */
    private var run by mutableIntStateOf(0)

    /** The first two bars of 小星星 (2/4 at 90): C4 C4 G4 G4, after the four count-in beats. */
    private fun show() {
        rule.setContent {
            key(run) {
                if (finished) ReportScreen("小星星")
                else PracticeScreen(stage = 0, status = "练习中", title = "小星星", scoreFile = "小星星.txt", bpm = 90,
                    拍号 = "2/4", 调号 = 0, 段起 = 1, 段长 = 2, 可只弹一遍 = false, onFinish = { finished = true })
            }
        }
    }

    /**
     * At ♩=90 a beat lasts 60/90 ≈ 0.667 s, so the notes start after a 2.667 s count-in. Recording
     * runs for three seconds, then the test waits up to 30 s for the judged result and returns the
     * score shown.
     */
    private fun play(hz: DoubleArray): Int {
        TestAudio.playNotes(hz, 60.0 / 90, 4 * 60.0 / 90, 44100)
        rule.onNodeWithContentDescription("开始").performClick()
        runFor(3000)
        rule.onNodeWithContentDescription("结束").performClick()
        rule.waitUntil(30_000) { finished }
        rule.onAllNodesWithText("${本次结果.get分数()}").onFirst().assertExists()
        return 本次结果.get分数()
    }

    /** Lets the screen run (recomposing, recording) for ms of real time. */
    private fun runFor(ms: Long) {
        val until = System.currentTimeMillis() + ms
        // Waits on wall-clock time, and the 5 s margin keeps the timeout from firing before
        // `until` passes.
        rule.waitUntil(ms + 5_000) { System.currentTimeMillis() > until }
    }

    @Test
    fun rightNotesScoreHigherThanWrongOnesAndTheReportShowsIt() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestAccount.logIn(ctx)
        show()
        val right = play(doubleArrayOf(261.63, 261.63, 392.0, 392.0))
        // ReportScreen shows this sentence when it holds no result, as ReportScreenTest shows, so
        // its absence means the report came from this take.
        rule.onNodeWithText("音名全部认对", substring = true).assertDoesNotExist()
        finished = false; run++
        rule.onNodeWithText("节奏").performClick() // this take at step 1, chosen on the page
        // Every note is a whole tone too high: 261.63→293.66 and 392→440 Hz.
        val wrong = play(doubleArrayOf(293.66, 293.66, 440.0, 440.0))
        rule.onNodeWithText("第 1 小节 · 音高").assertExists()
        rule.onNodeWithText("下一步").assertExists()
        // The failure message carries both scores.
        assertTrue("right $right, wrong $wrong", right > wrong)
    }

    @Test
    fun withoutLoginTheRecordingWaitsInThePendingList() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        show()
        // Two notes and 0.8 s of recording are enough. The take only needs to be queued, not
        // judged.
        TestAudio.playNotes(doubleArrayOf(261.63, 261.63), 60.0 / 90, 4 * 60.0 / 90, 44100)
        rule.onNodeWithContentDescription("开始").performClick()
        runFor(800)
        rule.onNodeWithContentDescription("结束").performClick()
        rule.waitUntil(10_000) { 待评价数(ctx) == 1 }
        rule.onNodeWithText("这次先不看").performClick()
        // The queued entry keeps the score file, so it can be judged later.
        assertEquals("小星星.txt", 待评价列表(ctx)[0].getString("scoreFile"))
        // onFinish never ran, so no report was shown.
        assertTrue(!finished)
    }

    @Test
    fun refusedMicrophoneShowsThePrompt() {
        val refuse = object : ActivityResultRegistryOwner {
            // Answers every launch with false at once, as if the microphone permission were
            // refused.
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, false)
                }
            }
        }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides refuse) {
                PracticeScreen(stage = 0, status = "练习中", title = "小星星", scoreFile = "小星星.txt", bpm = 90,
                    拍号 = "2/4", 调号 = 0, 段起 = 1, 段长 = 2, 可只弹一遍 = false)
            }
        }
        rule.onNodeWithContentDescription("开始").performClick()
        // The refusal shows a prompt with a settings button, and 知道了 dismisses it.
        rule.onNodeWithText("去系统设置").assertExists()
        rule.onNodeWithText("知道了").performClick()
        rule.onNodeWithText("去系统设置").assertDoesNotExist()
    }
}
