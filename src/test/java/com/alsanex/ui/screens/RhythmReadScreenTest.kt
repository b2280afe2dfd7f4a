package com.alsanex.ui.screens

import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** J18: one exercise of the rhythm book, tapped on the beat after the count-in, scores every note. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RhythmReadScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun logged(text: String) = ShadowLog.getLogsForTag("节奏跟读").any { it.msg.contains(text) }

    /** The page times taps on the real clock while its loops wait on delay(): both move together here. */
    private fun runUntil(deadlineNanos: Long, done: () -> Boolean = { false }) {
        while (System.nanoTime() < deadlineNanos && !done()) { rule.mainClock.advanceTimeBy(4); Thread.sleep(2) }
    }

    /** A press straight into the window; the test's own touch input would wait for an idle that the running loop never gives. */
    private fun press(at: Offset) {
        val now = SystemClock.uptimeMillis()
        val root = rule.activity.window.decorView
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(now, now, action, at.x, at.y, 0)
            root.dispatchTouchEvent(e)
            e.recycle()
            rule.mainClock.advanceTimeBy(16)
        }
    }

    @Test
    fun tapsOnTheBeatScoreEveryNote() {
        rule.setContent { 节奏跟读Screen {} }
        rule.onNodeWithText("ta ta ta ta", substring = true).assertExists()
        repeat(6) { rule.onNodeWithText("+10").performScrollTo().performClick() }
        rule.onNodeWithText("120").assertExists()
        rule.onNodeWithText("跟着拍点（判对错）").performScrollTo()
        val pad = rule.onNodeWithText("先按下「跟着拍点」").fetchSemanticsNode().boundsInWindow.center
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("跟着拍点（判对错）").performClick()
        runUntil(System.nanoTime() + 6_000_000_000) { logged("正拍起") }
        val first = System.nanoTime()
        for (beat in 0 until 4) {
            runUntil(first + beat * 500_000_000L)
            press(pad)
        }
        runUntil(System.nanoTime() + 3_000_000_000) { logged("光标 3 判对") }
        assertEquals(4, ShadowLog.getLogsForTag("节奏跟读").count { it.msg.contains("判对（") })
        assertEquals(4, MusicTheoryPoints.INSTANCE.读(rule.activity))
    }

    /** J23b: the basics rhythm page weighs taps against its metronome: on the beat is steady, a hurried tap is early. */
    @Test
    fun metronomePageWeighsTapsAgainstTheBeat() {
        rule.setContent { 音基入口Screen({}) }
        rule.onNodeWithText("节奏").performClick()
        val pad = rule.onNodeWithText("先开节拍器").fetchSemanticsNode().boundsInWindow.center
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("开始").performClick()
        val first = System.nanoTime()
        for (beat in 0 until 4) {
            runUntil(first + beat * 750_000_000L)
            press(pad)
        }
        runUntil(System.nanoTime() + 200_000_000)
        rule.onAllNodes(hasText("稳着呢", substring = true) or hasText("稳得住", substring = true)).assertCountEquals(1)
        repeat(2) {
            runUntil(System.nanoTime() + 100_000_000)
            press(pad)
        }
        runUntil(System.nanoTime() + 200_000_000)
        rule.onNodeWithText("整体偏急", substring = true).assertExists()
    }
}
