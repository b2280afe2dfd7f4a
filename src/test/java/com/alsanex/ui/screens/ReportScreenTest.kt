/*
 * Loads a fixed result into 本次结果 and checks that ReportScreen renders its score, dimensions and
 * problem-bar reasons, and that each action reaches its callback. A second test shows the fallback
 * text when no result is held.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import org.json.JSONObject
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11: the report shows the held result's score, dimensions and problem bars, and its actions fire. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReportScreenTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Clears the held result before each test, so the second test runs without one.
     */
    @Before fun clear() = 本次结果.清空()

    @Test
    fun showsProblemBarsWithReasonsAndItsActionsFire() {
        本次结果.装进(JSONObject("""{"overall":{"score":72},"target_tempo":{"实测BPM":90},
            "dimensions":{"音名准确":{"score":80,"fact":"错了一个音"},"节奏准确":{"score":64}},
            "problem_bars":[{"bar":3,"items":[{"beat":2,"kind":"错音","expect":"G4","got":"A4"},
                {"beat":1,"kind":"偏晚","expect":"C4","got":"+200 毫秒"}]}]}"""), "小星星")
        // With 练习关 set to 2, 下一步 calls onStep with 3.
        本次结果.set练习关(2)
        val calls = mutableListOf<String>()
        rule.setContent {
            ReportScreen("小星星", onRetry = { calls.add("retry") }, onSegment = { s, n -> calls.add("segment $s $n") },
                onStep = { calls.add("step $it") })
        }
        rule.onNodeWithText("72").assertExists()
        rule.onNodeWithText("  B").assertExists()
        rule.onNodeWithText("第 3 小节 · 音高").assertExists()
        rule.onNodeWithText("谱面写的是「G4」，实际听到「A4」", substring = true).assertExists()
        // At the measured 90 BPM a beat is 60000/90 ≈ 666.7 ms, so 200 ms ≈ 0.30 beat.
        rule.onNodeWithText("这一处差 200 毫秒 ≈ 0.30 拍", substring = true).assertExists()
        rule.onNodeWithText("第 3 小节 · 音高").performClick()
        rule.onNodeWithText("重练").performClick()
        rule.onNodeWithText("下一步").performClick()
        // Tapping the bar-3 item calls onSegment with 3 and 4.
        assertEquals(listOf("segment 3 4", "retry", "step 3"), calls)
    }

    @Test
    fun withoutAResultShowsTheGivenDimensionsAndNoNextStep() {
        rule.setContent { ReportScreen("小星星") }
        rule.onNodeWithText("音名全部认对，非常好。").assertExists()
        rule.onNodeWithText("下一步").assertDoesNotExist()
    }
}
