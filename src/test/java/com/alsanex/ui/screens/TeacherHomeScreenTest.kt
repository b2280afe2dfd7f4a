package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ApiService
import com.alsanex.TestAccount
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.DataOutputStream
import java.io.File

/** J15, J15a, J15b: teacher home builds a class, adds a student, lists them and assigns homework. */
@RunWith(RobolectricTestRunner::class)
class TeacherHomeScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(); rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** One second of 440 Hz as a 16-bit mono WAV. */
    private fun toneWav(): File {
        val f = File(ctx.cacheDir, "a4.wav")
        val n = 22050
        DataOutputStream(f.outputStream()).use { o ->
            fun le(v: Int, bytes: Int) { for (i in 0 until bytes) o.write(v shr (8 * i)) }
            o.writeBytes("RIFF"); le(36 + n * 2, 4); o.writeBytes("WAVEfmt "); le(16, 4); le(1, 2); le(1, 2)
            le(22050, 4); le(44100, 4); le(2, 2); le(16, 2); o.writeBytes("data"); le(n * 2, 4)
            for (i in 0 until n) le((12000 * Math.sin(2 * Math.PI * 440 * i / 22050)).toInt(), 2)
        }
        return f
    }

    @Test
    fun buildsAClassAddsAStudentAndAssignsHomework() {
        val student = TestAccount.logIn(ctx).getString("username")
        val teacher = TestAccount.logIn(ctx, "teacher")
        TestAccount.call { ApiService.getInstance(ctx).uploadAudio(teacher.getString("access_token"), "小星星", toneWav().path, it) }
        rule.setContent { 教师首页Screen() }
        waitForText("还没有学生")

        rule.onNodeWithText("班级管理").performScrollTo().performClick()
        rule.onNodeWithText("＋ 新建班级").performClick()
        rule.onNodeWithText("班级名").performTextInput("一班")
        rule.onNodeWithText("建班").performClick()
        waitForText("一班 · 邀请码")
        rule.onNodeWithText("一班 · 邀请码", substring = true).performClick()
        rule.onNodeWithText("＋ 加入学生").performClick()
        rule.onNodeWithText("学生的用户名").performTextInput(student)
        rule.onNodeWithText("加入").performClick()
        waitForText("✅ 已添加 $student")
        waitForText("$student · 还没练")
        rule.onNodeWithText("‹").performClick()

        waitForText("一班 · 练习 0 次")
        rule.onNodeWithText(student).performScrollTo()
        rule.onNodeWithText("布置作业").performScrollTo().performClick()
        waitForText("一班（1 人）")
        rule.onNodeWithText("一班（1 人）").performClick()
        rule.onNodeWithText("小星星 · ♩=", substring = true).performClick()
        rule.onNodeWithText("布置给全班").performScrollTo().performClick()
        waitForText("已布置给 1 位学生")
        assertEquals(1, rule.onAllNodes(hasText("已布置给 1 位学生")).fetchSemanticsNodes().size)
    }
}
