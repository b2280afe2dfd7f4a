package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import com.alsanex.NewMainActivity
import com.alsanex.StartApp
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import com.alsanex.TestAudio
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J12, from the launcher: a take recorded without login waits in the pending list; after login the home opens it, it is judged and opens the report. J10: a report's 下一步 leaves the next pick at its step choice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PendingQueueScreenTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var app: NewMainActivity

    private fun waitForText(text: String) = assertTrue(text, TestAudio.waitFor { StartApp.texts(app).any { it.contains(text) } })
    private fun tap(text: String) { waitForText(text); assertTrue(text, StartApp.tapOn(app, text)) }

    /** From the launcher, with the microphone allowed: 选曲子开始练, then 小星星. */
    private fun open小星星() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        StartApp.pastFirstRun(ctx, 使用方式.个人版)
        app = Robolectric.buildActivity(NewMainActivity::class.java, Intent(ctx, NewMainActivity::class.java)).setup().get()
        tap("选曲子开始练")
        tap("小星星")
    }

    /** A take of these notes at ♩=90 after the count-in, ended after three seconds. */
    private fun take(hz: DoubleArray) {
        TestAudio.playNotes(hz, 60.0 / 90, 4 * 60.0 / 90, 44100)
        waitForText("练习中")
        assertTrue(StartApp.tapOn(app, "开始"))
        val until = System.currentTimeMillis() + 3000
        TestAudio.waitFor { System.currentTimeMillis() > until }
        assertTrue(StartApp.tapOn(app, "结束"))
    }

    @Test
    fun pendingTakeIsJudgedAfterLogin() {
        open小星星()
        take(doubleArrayOf(261.63, 261.63, 392.0, 392.0))
        assertTrue(TestAudio.waitFor { 待评价数(ctx) == 1 })
        tap("这次先不看")

        TestAccount.logIn(ctx)
        while (!StartApp.texts(app).contains("选曲子开始练")) {
            app.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper()
        }
        tap("⏳ 待评价 1 条（录完了还没评）")
        waitForText("第 1–24 小节")
        tap("现在评价")
        assertTrue(TestAudio.waitFor { StartApp.texts(app).contains("重练") })
        assertTrue(StartApp.texts(app).contains("${本次结果.get分数()}"))
        assertEquals(0, 待评价数(ctx))
    }

    /** From the launcher: 下一步 on 小星星's step-1 report opens step 2; a new pick from the library opens at the step choice. */
    @Test
    fun afterAReportsNextStepANewPickOpensAtTheStepChoice() {
        TestAccount.logIn(ctx)
        open小星星()
        tap("节奏")
        take(doubleArrayOf(293.66, 293.66, 440.0, 440.0))
        tap("下一步")
        waitForText("第2步 · 认谱")
        while (!StartApp.texts(app).contains("牧羊童")) {
            app.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper()
        }
        tap("牧羊童")
        waitForText("第 1–")
        assertTrue(StartApp.texts(app).none { it.contains("第2步 · 认谱") })
        assertTrue(StartApp.texts(app).containsAll(listOf("节奏", "认谱", "音准")))
    }
}
