/*
 * Runs the whole app from NewMainActivity as a teacher and walks the teacher pages by their text:
 * build a class, add a previously created student to it, see the student listed, and assign a
 * piece to the class. The piece is uploaded as audio first, so that it appears in the assignment
 * picker. The local helpers read and tap text through StartApp and wait with TestAudio.waitFor.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ApiService
import com.alsanex.NewMainActivity
import com.alsanex.StartApp
import com.alsanex.TestAccount
import com.alsanex.TestAudio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File

/** J15, J15a, J15b, from the launcher: teacher home builds a class, adds a student, lists them and assigns homework. */
@RunWith(RobolectricTestRunner::class)
class TeacherHomeScreenTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** One second of 440 Hz as a 16-bit mono WAV. */
    private fun toneWav(): File {
        val f = File(ctx.cacheDir, "a4.wav")
        val n = 22050
        DataOutputStream(f.outputStream()).use { o ->
            fun le(v: Int, bytes: Int) { for (i in 0 until bytes) o.write(v shr (8 * i)) }
            // The RIFF size counts everything after it: 4 bytes of WAVE, the 24-byte fmt chunk and
            // the 8-byte data header, 36 in all, plus n × 2 data bytes. fmt holds size 16, PCM
            // format 1 and one channel.
            o.writeBytes("RIFF"); le(36 + n * 2, 4); o.writeBytes("WAVEfmt "); le(16, 4); le(1, 2); le(1, 2)
            // 22050 samples per second; byte rate 44100 = 22050 × 2 bytes per 16-bit mono frame;
            // block align 2; 16 bits. The data size n × 2 is 44100 bytes, one second.
            le(22050, 4); le(44100, 4); le(2, 2); le(16, 2); o.writeBytes("data"); le(n * 2, 4)
            // Amplitude 12000 stays inside the 16-bit range of ±32767, so no sample clips.
            for (i in 0 until n) le((12000 * Math.sin(2 * Math.PI * 440 * i / 22050)).toInt(), 2)
        }
        return f
    }

    /** From the launcher's teacher tile. */
    @Test
    fun buildsAClassAddsAStudentAndAssignsHomework() {
        // The student logs in first only to learn its username; the teacher's login comes last and
        // is the one the app runs under.
        val student = TestAccount.logIn(ctx).getString("username")
        val teacher = TestAccount.logIn(ctx, "teacher")
        TestAccount.call { ApiService.getInstance(ctx).uploadAudio(teacher.getString("access_token"), "小星星", toneWav().path, it) }
        StartApp.pastFirstRun(ctx, 使用方式.个人版)
        val app = Robolectric.buildActivity(NewMainActivity::class.java, Intent(ctx, NewMainActivity::class.java)).setup().get()
        fun shows(text: String) = StartApp.texts(app).any { it.contains(text) }
        fun waitForText(text: String) = assertTrue(text, TestAudio.waitFor { shows(text) })
        // An exact text match wins; otherwise the first text that contains the label is tapped,
        // for labels shown inside longer strings.
        fun tap(text: String) { waitForText(text); assertTrue(text, StartApp.tapOn(app, StartApp.texts(app).let { all -> all.firstOrNull { it == text } ?: all.first { it.contains(text) } })) }
        fun type(label: String, text: String) { waitForText(label); assertTrue(label, StartApp.typeOn(app, label, text)) }
        waitForText("更多功能  ▾")
        // The teacher tile may sit behind the 更多功能 expander, so the expander is opened only when
        // the tile is not already shown.
        if (!shows("教师工作台")) tap("更多功能  ▾")
        tap("教师工作台")
        waitForText("还没有学生")

        tap("班级管理")
        tap("＋ 新建班级")
        type("班级名", "一班")
        tap("建班")
        tap("一班 · 邀请码")
        tap("＋ 加入学生")
        type("学生的用户名", student)
        tap("加入")
        waitForText("✅ 已添加 $student")
        waitForText("$student · 还没练")
        tap("‹")

        waitForText("一班 · 练习 0 次")
        waitForText(student)
        tap("布置作业")
        tap("一班（1 人）")
        tap("小星星 · ♩=")
        tap("布置给全班")
        waitForText("已布置给 1 位学生")
        // Exactly one such line must be present, so the confirmation is shown once and not
        // repeated.
        assertEquals(1, StartApp.texts(app).count { it == "已布置给 1 位学生" })
    }
}
