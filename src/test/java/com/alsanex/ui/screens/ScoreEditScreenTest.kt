/*
 * Drives the score editor as a logged-in teacher against a piece uploaded through 传一件. Each test
 * builds a small MusicXML score with upload, shows 改谱编辑Screen for the name it returns, and acts
 * through taps on visible text. It then checks the outcome by reading the piece back with 取谱面 or
 * 发申请, not only from the screen. Every wait goes through waitForText, and every scroll-and-click
 * through tap.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper

/** J22: a recognized score is edited note by note, undone, redone, saved and confirmed into the library. */
@RunWith(RobolectricTestRunner::class)
class ScoreEditScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Idles the main looper on each poll, so work posted to it runs between checks; the wait fails
     * after ten seconds without a matching node.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(); rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Uploads one bar (C4 E4 G4 C5 unless told) in each of its parts through the app's uploader; returns the name the stand-in gives it. */
    private fun upload(notes: List<Pair<String, Int>> = listOf("C" to 4, "E" to 4, "G" to 4, "C" to 5), attributes: String = "", parts: Int = 1): String {
        // Every note lasts one division at divisions 1, so each is one beat: the default four
        // notes make four beats, and three leave room for a fourth. Each part gets the same bar,
        // with any attributes (time, key) placed after divisions.
        val xml = "<score-partwise>" + (1..parts).joinToString("") { p ->
            "<part id=\"P$p\"><measure number=\"1\"><attributes><divisions>1</divisions>$attributes</attributes>" +
            notes.joinToString("") { (s, o) ->
                "<note><pitch><step>$s</step><octave>$o</octave></pitch><duration>1</duration></note>"
            } + "</measure></part>" } + "</score-partwise>"
        val queue = mutableStateOf(listOf(上传件("a.musicxml", xml.toByteArray(), "小曲")))
        val form = List(10) { mutableStateOf("") }
        // The ten form fields go in empty, and runBlocking holds the test until 传一件 returns, so
        // the queue's first entry can be read right after.
        runBlocking { 传一件(ctx, queue, form[0], form[1], form[2], form[3], form[4], form[5], form[6], form[7], form[8], form[9], 0) }
        return queue.value[0].件名
    }

    @Test
    fun aNoteIsChangedUndoneRedoneSavedAndConfirmed() {
        TestAccount.logIn(ctx, "teacher")
        val dir = upload()
        rule.setContent { 改谱编辑Screen(dir, "小曲", {}) }
        waitForText("下一个音")

        // The first tap selects the first note, so the label names bar 1, note 1, with its pitch
        // and its length of one beat.
        tap("下一个音")
        waitForText("第 1 小节第 1 个音：C4 · 1 拍")
        tap("D4")
        waitForText("第 1 小节第 1 个音：D4")
        tap("撤销")
        waitForText("撤销了一步")
        // After the undo, the note is selected again to show that C4 is back before the redo is
        // tried.
        tap("下一个音")
        waitForText("第 1 小节第 1 个音：C4")
        tap("重做")
        waitForText("重做了一步")
        tap("保存")
        waitForText("已存档")
        tap("确认入库")
        waitForText("《小曲》已入库")

        // The stored text begins with D4 lasting one beat, so the redone change, not the undone
        // state, is what was saved and confirmed.
        assertTrue(runBlocking { 取谱面(ctx, dir) }.文本.startsWith("D4:1"))
    }

    @Test
    fun aBarThatNoLongerAddsUpIsReported() {
        TestAccount.logIn(ctx, "teacher")
        // a 3/4 bar of three crotchets adds up
        val waltz = upload(listOf("C" to 4, "E" to 4, "G" to 4), "<time><beats>3</beats><beat-type>4</beat-type></time>")
        // With a matching 3/4 time, three one-beat notes give an empty problem list, so a bar is
        // weighed against its own meter.
        assertEquals(emptyList<String>(), runBlocking { 取谱面(ctx, waltz) }.问题)
        val dir = upload()
        rule.setContent { 改谱编辑Screen(dir, "小曲", {}) }
        waitForText("下一个音")
        tap("下一个音")
        // Sets the selected first note to two beats, so the four-note bar now sums to 2 + 1 + 1 +
        // 1 = 5 beats.
        tap("2")
        waitForText("拍数不对的小节 1 处")
        // Sending the same change through 发申请 and passing the reply's 快照 to 问题小节们 must list bar 1
        // and no other.
        assertEquals(listOf(1), 问题小节们(runBlocking { 发申请(ctx, dir, listOf(操作("改时值", "声部" to 1, "小节" to 1, "音" to 1, "时值" to "2"))) }.快照!!, 1))
    }

    /**
     * Walks the view tree depth first and collects WebViews in child order.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun theChartPlaysAtTheChosenSpeedAndStopsAndATapOnAnEmptyBeatInsertsANote() {
        TestAccount.logIn(ctx, "teacher")
        val dir = upload(listOf("C" to 4, "E" to 4, "G" to 4))
        rule.setContent { 改谱编辑Screen(dir, "小曲", {}) }
        waitForText("下一个音")
        // The stored tempo is read first, because the label awaited next is that tempo plus 10.
        val tempo = runBlocking { 取谱面(ctx, dir) }.速度
        tap("快一点")
        waitForText("速度 ${tempo + 10}")
        var written = 0
        // Counts the bytes written to any AudioTrack, so the wait after 播放 passes only once
        // playback has produced audio data.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data.size }
        tap("播放")
        waitForText("停止")
        rule.waitUntil(10_000) { written > 0 }
        tap("停止")
        waitForText("播放")

        tap("插音…")
        tap("插 1 拍")
        waitForText("点谱上的拍位，就按 1 拍插一个音")
        // Lets composition settle, so the chart's WebView exists before the tree is searched.
        rule.waitForIdle()
        // Takes the last WebView found and the JavaScript interface registered on it as lianban,
        // then calls its tap with bar 1 and bf 4.
        val bridge = shadowOf(webViews(rule.activity.window.decorView).last()).getJavascriptInterface("lianban") as 点谱桥
        bridge.tap("{\"bar\":1,\"bf\":4}")
        waitForText("插入 C4（1 拍）")
        tap("保存")
        waitForText("已存档")
        // The three-note bar had its fourth beat free; the one-beat note inserted at the tapped
        // beat comes out after G4, as C4.
        assertEquals(listOf("C4", "E4", "G4", "C4"), runBlocking { 取谱面(ctx, dir) }.小节们[0].音.map { it.名 })
    }

    @Test
    fun aTwoPartScoreOffersEachVoiceAndItsKeyReachesTheStaff() {
        TestAccount.logIn(ctx, "teacher")
        // Two parts, each with the same bar and a key of one sharp (fifths 1).
        val dir = upload(attributes = "<key><fifths>1</fifths></key>", parts = 2)
        rule.setContent { 改谱编辑Screen(dir, "小曲", {}) }
        // The second part shows up as the option 听声部2.
        waitForText("听声部2")
        val chart = runBlocking { 取谱面(ctx, dir) }
        // 小节数 stays 1 with two parts of one bar each.
        assertEquals(1, chart.小节数)
        assertEquals(1, chart.谱面!!.调号)
    }
}
