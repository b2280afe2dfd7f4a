/*
 * Drives the upload flow in the running app. It picks files through a faked picker result, uploads
 * them, and opens one from the pending list in the editor. It then confirms that piece and checks
 * the states of both uploads under 我的上传. A second test shows the pending list without a login.
 * File contents are written to the cache directory and handed over as file Uris; StartApp reads
 * and taps text, and TestAudio.waitFor waits for it.
 */
package com.alsanex.ui.screens

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import org.robolectric.Robolectric
import com.alsanex.StartApp
import com.alsanex.TestAudio
import org.junit.Assert.assertTrue
import androidx.activity.compose.setContent
import com.alsanex.NewMainActivity
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** J19, J20, J21, J14: files picked and uploaded are recognized, wait in the pending list, open the editor and show in my uploads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UploadScreensTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun file(name: String, text: String): Uri = Uri.fromFile(File(ctx.cacheDir, name).apply { writeText(text) })

    /**
     * The notes carry no duration. The score is one bar of four pitches from C4 up to C5, which is
     * what the pending entry tapped later summarizes.
     */
    private val xml = "<score-partwise><part id=\"P1\"><measure number=\"1\">" +
        listOf("C" to 4, "E" to 4, "G" to 4, "C" to 5).joinToString("") { (s, o) -> "<note><pitch><step>$s</step><octave>$o</octave></pitch></note>" } +
        "</measure></part></score-partwise>"

    /** From the launcher, as a teacher in the student mode (which shows 我的上传 in the settings). */
    @Test
    fun uploadedFilesAreRecognizedListedAndOpened() {
        TestAccount.logIn(ctx, "teacher")
        StartApp.pastFirstRun(ctx, 使用方式.学生版)
        val app = Robolectric.buildActivity(NewMainActivity::class.java, Intent(ctx, NewMainActivity::class.java)).setup().get()
        fun waitForText(text: String) = assertTrue(text, TestAudio.waitFor { StartApp.texts(app).any { it.contains(text) } })
        fun tap(text: String) { waitForText(text); assertTrue(text, StartApp.tapOn(app, text)) }
        tap("曲库")
        tap("上传乐谱")
        waitForText("统一曲名")
        // The common title is typed before picking, so both files carry the name 小曲, and the
        // detail later counts the other upload as a same-name one.
        assertTrue(StartApp.typeIn(app.window.decorView, "统一曲名", "小曲"))
        tap("选文件")
        val asked = shadowOf(app).nextStartedActivityForResult
        val picked = Intent().apply {
            // Two items in one ClipData, as a multi-select content picker returns them: a MusicXML
            // file and a PNG that holds plain text.
            clipData = ClipData.newRawUri("", file("a.musicxml", xml)).apply { addItem(ClipData.Item(file("b.png", "not a score"))) }
        }
        // Answers the intent the screen started with RESULT_OK, as if both files had been chosen.
        shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, picked)
        waitForText("已选 2 个文件")

        tap("全部上传")
        waitForText("识别出 2 件，没有自动打开")
        tap("去待确认")
        waitForText("待确认（2）")
        tap(StartApp.texts(app).first { it.contains("1 小节 ｜ 4 个音 ｜ C4–C5 ｜ 通过") })
        waitForText("同名已有 1 件")
        tap("去改谱")
        waitForText("下一个音")
        tap("确认入库")
        waitForText("》已入库")

        // Presses back, idling the looper after each press so the navigation completes, until 设置
        // is shown again.
        while (!StartApp.texts(app).contains("设置")) {
            app.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper()
        }
        tap("设置")
        tap("我的上传")
        waitForText("共 2 件")
        // each piece in its own state: the one confirmed is in the library
        assertEquals(listOf("已入库", "待核对"), StartApp.texts(app).filter { it == "待核对" || it == "已入库" }.sorted())
    }

    @Test
    fun thePendingListAsksForALogin() {
        var login = 0
        // A bare ComponentActivity with no login in this test, so the list offers 去登录 and the
        // callback counts the tap.
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        a.setContent { 待确认列表Screen({}, { login++ }) }
        ShadowLooper.idleMainLooper()
        assertTrue(StartApp.tapIn(a.window.decorView, "去登录"))
        assertEquals(1, login)
    }
}
