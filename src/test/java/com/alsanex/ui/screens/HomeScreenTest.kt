/*
 * Renders HomeScreen with fixed data and checks which texts appear, and that tapping a tile
 * records that tile's callback name in order. show() builds every callback with one factory, so
 * the assertions compare names rather than lambdas. A dashboard with history, pending takes and
 * teacher access is compared against one with none of these.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J07: the home dashboard shows what it is given and each tile fires its callback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Callback names are recorded in the order the taps happen.
     */
    private val clicks = mutableListOf<String>()

    private fun show(hasLast: Boolean, pending: Int, teacher: Boolean) {
        // Returns a fresh lambda for each name, and the lambda appends that name when it is
        // invoked.
        val on = { name: String -> { clicks.add(name); Unit } }
        rule.setContent {
            // Arguments are passed by position, so their order must follow HomeScreen's parameter
            // list. teacher appears twice. The values 76, "小星星", 2 and 88 come back as "盒子 76%",
            // "第 2 段" and "上次 88 分".
            HomeScreenKt.HomeScreen(
                teacher, 76, "小星星", 2, 88, hasLast, 5, 80, 3, 2, 1,
                on("fiveStages"), on("independent"), on("progress"), on("library"), on("report"), on("settings"),
                on("plans"), on("homework"), 0, on("weakness"), on("basics"), on("tuner"), teacher, on("teacher"),
                "学生", { _: String -> }, pending, on("pending"), currentComposer, 0, 0, 0, 0,
            )
        }
    }

    @Test
    fun showsLastPracticeAndTilesFireTheirCallbacks() {
        show(hasLast = true, pending = 3, teacher = true)
        rule.onNodeWithText("小星星 · 第 2 段").assertExists()
        rule.onNodeWithText("盒子 76%").assertExists()
        rule.onNodeWithText("上次 88 分").assertExists()
        rule.onNodeWithText("看报告 >").performClick()
        rule.onNodeWithText("选曲子开始练").performClick()
        rule.onNodeWithText("去看 >").performClick()
        rule.onNodeWithText("教师工作台", substring = true).performClick()
        rule.onNodeWithText("更多功能", substring = true).performClick()
        rule.onNodeWithText("练习计划").performClick()
        rule.onNodeWithText("调音器").performClick()
        // The 更多功能 tap adds no entry, so the list holds six names for seven taps.
        assertEquals(listOf("report", "library", "pending", "teacher", "plans", "tuner"), clicks)
    }

    @Test
    fun withoutHistoryAsksToPickAPieceAndHidesPendingAndTeacherTiles() {
        show(hasLast = false, pending = 0, teacher = false)
        rule.onNodeWithText("选一首曲子开始吧").assertExists()
        // With pending = 0, the "去看 >" action is absent, and with pending = 3 that same action
        // fired "pending".
        rule.onNodeWithText("去看 >").assertDoesNotExist()
        rule.onNodeWithText("教师工作台", substring = true).assertDoesNotExist()
    }
}
