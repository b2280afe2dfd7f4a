package com.alsanex.ui.screens

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** J19, J20, J21, J14: files picked and uploaded are recognized, wait in the pending list, open the editor and show in my uploads. */
@RunWith(RobolectricTestRunner::class)
class UploadScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(); rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun file(name: String, text: String): Uri = Uri.fromFile(File(ctx.cacheDir, name).apply { writeText(text) })

    private val xml = "<score-partwise><part id=\"P1\"><measure number=\"1\">" +
        listOf("C" to 4, "E" to 4, "G" to 4, "C" to 5).joinToString("") { (s, o) -> "<note><pitch><step>$s</step><octave>$o</octave></pitch></note>" } +
        "</measure></part></score-partwise>"

    @Test
    fun uploadedFilesAreRecognizedListedAndOpened() {
        TestAccount.logIn(ctx, "teacher")
        var opened = ""
        rule.setContent {
            var page by remember { mutableStateOf("upload") }
            when {
                page == "upload" -> 上传乐谱Screen({}, { page = "pending" }, true) { 件, 曲 -> page = "rec|$曲|$件" }
                page.startsWith("rec|") -> page.split("|", limit = 3).let { (_, 曲, 件) ->
                    识别中Screen(件, 曲, {}, { 目录, _ -> opened = 目录 }, { page = "pending" }, {})
                }
                page == "pending" -> 待确认列表Screen({}, {}, { 目录, 曲 -> opened = "$目录 $曲"; page = "mine" })
                else -> 我的上传页 {}
            }
        }
        rule.onNodeWithText("统一曲名").performTextInput("小曲")
        rule.onNodeWithText("选文件").performClick()
        val asked = shadowOf(rule.activity).nextStartedActivityForResult
        val picked = Intent().apply {
            clipData = ClipData.newRawUri("", file("a.musicxml", xml)).apply { addItem(ClipData.Item(file("b.png", "not a score"))) }
        }
        shadowOf(rule.activity).receiveResult(asked.intent, Activity.RESULT_OK, picked)
        waitForText("已选 2 个文件")

        rule.onNodeWithText("全部上传").performScrollTo().performClick()
        waitForText("识别出 2 件，没有自动打开")
        rule.onAllNodesWithText("去待确认").onFirst().performClick()
        waitForText("待确认（2）")
        rule.onNodeWithText("1 小节 ｜ 4 个音 ｜ C4–C5 ｜ 通过", substring = true).performClick()
        waitForText("同名已有 1 件")
        rule.onNodeWithText("去改谱").performClick()
        assertEquals("小曲", opened.substringAfter(' '))

        waitForText("共 2 件")
        assertEquals(2, rule.onAllNodes(hasText("待核对", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun thePendingListAsksForALogin() {
        var login = 0
        rule.setContent { 待确认列表Screen({}, { login++ }) }
        rule.onNodeWithText("去登录").performClick()
        assertEquals(1, login)
    }
}
