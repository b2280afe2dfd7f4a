/*
 * Drives the basics entry screen and the tuner screen under Robolectric through a Compose rule,
 * then checks both the text on screen and what the app stored. The listening and note-reading
 * rounds are played by tapping the first "do" button ten times and reading the result from the
 * menu or from MusicTheoryPoints. The tuner test grants RECORD_AUDIO and sets a fixed tone through
 * TestAudio before each listening run. The queue test skips the UI and calls 听音上报 directly under
 * runBlocking.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import com.alsanex.UserManager
import kotlinx.coroutines.runBlocking
import com.alsanex.TestAudio
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J23, J23d, J24, J89: the basics menu, a listening round reported to the stand-in (or queued while it is down), and the tuner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tuner's microphone loop last: it can keep a later test's Compose busy
class BasicsScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Polls the semantics tree for up to ten seconds until some node contains the text as a
     * substring. It fails the test on timeout.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listeningRoundIsReportedAndCountedInTheMenu() {
        TestAccount.logIn(ctx)
        rule.setContent { 音基入口Screen({}) }
        rule.onNodeWithText("听音（练耳）").performClick()
        // Each tap answers one question with whichever "do" node comes first, so the ten taps
        // finish the round whatever the right answers are.
        repeat(10) { rule.onAllNodesWithText("do").onFirst().performClick() }
        waitForText("这一轮已交给老师端统计")
        rule.onNodeWithText("回音基首页").performScrollTo().performClick()
        // The menu summary is matched only as far as "对", so the right-answer count that follows
        // can be anything.
        waitForText("近7天 1 轮 · 对")
        rule.onNodeWithText("/10", substring = true).assertExists()
    }

    @Test
    fun noteReadingRoundOfTenIsScoredAndCredited() {
        rule.setContent { 音基入口Screen({}) }
        rule.onNodeWithText("认谱").performClick()
        // Holds true while either the right-answer reveal or the wrong-answer reveal is on screen.
        val revealed = { rule.onAllNodes(hasText("对了，就是", substring = true) or hasText("谱上印的是", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        repeat(10) {
            // the next question comes once the last answer's reveal is gone
            rule.waitUntil(10_000) { !revealed() }
            rule.onAllNodesWithText("do").onFirst().performScrollTo().performClick()
            // A wait for the reveal alone would time out after the tenth answer if the round went
            // straight to its end page. Accepting "回音基首页" as well avoids that.
            rule.waitUntil(10_000) { revealed() || rule.onAllNodes(hasText("回音基首页")).fetchSemanticsNodes().isNotEmpty() }
        }
        waitForText("回音基首页")
        // The "/10" nodes have their semantics configs joined into one string, and the first "对了
        // n/10" gives n. The !! fails the test if no such summary is found.
        val right = Regex("对了 (\\d+)/10").find(rule.onAllNodes(hasText("/10", substring = true)).fetchSemanticsNodes()
            .joinToString { it.config.toString() })!!.groupValues[1].toInt()
        // One point is credited per right answer, so the stored points must equal the count shown.
        assertEquals(right, MusicTheoryPoints.INSTANCE.读(ctx))
    }

    @Test
    fun tunerNamesTheNoteAndItsCents() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The tone is set before 开始 is tapped and changed only after 停, so each listening run
        // hears a single pitch.
        TestAudio.playTone(440.0, 44100)
        rule.setContent { 调音器Screen {} }
        rule.onNodeWithText("开始听音（调音器）").performClick()
        waitForText("A4")
        rule.onNodeWithText("准").assertExists()
        rule.onNodeWithText("停").performClick()
        TestAudio.playTone(430.0, 44100)
        rule.onNodeWithText("开始听音（调音器）").performClick()
        // 430 Hz is about 40 cents under A4, since 1200·log2(430/440) ≈ −39.8. The wait is a
        // substring match, so a reading starting with 4 passes, and the note must still be named
        // A4.
        waitForText("偏低 4")
        rule.onNodeWithText("A4").assertExists()
        rule.onNodeWithText("停").performClick()
    }

    /** J89: rounds made while the backend is unreachable wait in a queue of at most 30 and are all sent once it answers. */
    @Test
    fun listeningRoundsWaitWhileTheBackendIsDownThenGo() {
        TestAccount.logIn(ctx)
        val prefs = ctx.getSharedPreferences("alsanex_user", 0)
        // The current server address is kept so it can be put back before the flush.
        val backend = UserManager.getInstance(ctx).serverUrl
        // commit() writes synchronously, so the next report already sees the changed address.
        prefs.edit().putString("server_url", "http://127.0.0.1:9").commit()
        val round = 听音上报.组一轮(1, 60, listOf(听音上报.一题(60, 60, 800)))
        // Each of the 31 rounds reports 0 taken in. The queue caps at 30, so one of the rounds is
        // not kept.
        repeat(31) { assertEquals(0, runBlocking { 听音上报.收一轮(ctx, round) }.收下) }
        assertEquals(30, 听音上报.待传条数(ctx))
        prefs.edit().putString("server_url", backend).commit()
        // Once the saved address is restored, 冲 must report 结果(30, 0), which covers exactly the
        // queued rounds.
        assertEquals(听音上报.结果(30, 0), runBlocking { 听音上报.冲(ctx) })
    }
}
