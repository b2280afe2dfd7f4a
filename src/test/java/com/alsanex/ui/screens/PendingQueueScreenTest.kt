package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** J12: a take recorded without login waits in the pending list; after login it is judged and opens the report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PendingQueueScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private var pendingPage by mutableStateOf(false)
    private var opened = false

    @Test
    fun pendingTakeIsJudgedAfterLogin() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.setContent {
            if (pendingPage) 待评价Screen({}, { opened = true })
            else PracticeScreen(stage = 0, status = "练习中", title = "小星星", scoreFile = "小星星.txt", bpm = 90,
                拍号 = "2/4", 调号 = 0, 段起 = 1, 段长 = 2, 可只弹一遍 = false)
        }
        TestAudio.playNotes(doubleArrayOf(261.63, 261.63, 392.0, 392.0), 60.0 / 90, 4 * 60.0 / 90, 44100)
        rule.onNodeWithContentDescription("开始").performClick()
        val until = System.currentTimeMillis() + 3000
        rule.waitUntil(8_000) { System.currentTimeMillis() > until }
        rule.onNodeWithContentDescription("结束").performClick()
        rule.waitUntil(10_000) { 待评价数(ctx) == 1 }
        rule.onNodeWithText("这次先不看").performClick()

        TestAccount.logIn(ctx)
        pendingPage = true
        rule.onNodeWithText("第 1–2 小节", substring = true).assertExists()
        rule.onNodeWithText("现在评价").performClick()
        rule.waitUntil(30_000) { opened }
        assertTrue("score ${本次结果.get分数()}", 本次结果.get分数() >= 80)
        assertEquals(0, 待评价数(ctx))
        rule.onNodeWithText("没有待评价的录音").assertExists()
    }
}
