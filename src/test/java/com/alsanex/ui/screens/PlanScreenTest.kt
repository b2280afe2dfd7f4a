/*
 * Runs the plan list screen against the backend and the reminder code, checking the effects
 * through Robolectric's AlarmManager and NotificationManager shadows. Server replies arrive on the
 * main looper, so every wait also idles that looper. Plan creation, picking and deletion go
 * through the UI, while the alarm test calls 计划提醒 and the two receivers directly.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.alsanex.PlanAlarmBootReceiver
import com.alsanex.PlanAlarmReceiver
import com.alsanex.TestAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J25, J81-J83: plans are made, listed, picked and deleted; their reminder times become alarms and notifications. */
@RunWith(RobolectricTestRunner::class)
class PlanScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read returns the shadow's current alarm list rather than a snapshot.
     */
    private val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notices get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    // the app's ApiService answers through the main looper, which the compose clock does not run
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun waitForText(text: String) = waitFor { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun makesListsPicksAndDeletesAPlanWithItsReminder() {
        // Notification permission is granted before the screen runs.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestAccount.logIn(ctx)
        var picked: ScoreItem? = null
        rule.setContent { 练习计划Screen(tab = 0, onPick = { _, item -> picked = item }) }
        // An empty list, "（0）", confirms the account starts with no plans.
        waitForText("我的计划（0）")

        rule.onNodeWithText("＋ 新计划").performClick()
        rule.onNodeWithText("曲名").performTextInput("小星星")
        rule.onNodeWithText("页").performTextInput("p12")
        // The reminder is typed as "7点10" and later appears as "07:10". The page "p12" appears as
        // "第 12 页".
        rule.onNodeWithText("提醒时刻（如 19:30）").performTextInput("7点10")
        rule.onNodeWithText("小节范围（如 3-8）").performTextInput("3-8")
        rule.onNodeWithText("保存").performClick()
        // ♩=90 and 0/5 come from the dialog's defaults, since neither value was typed.
        waitForText("第 12 页 ｜ ♩=90 ｜ 已练 0/5 遍 ｜ 小节 3-8 ｜ ⏰ 07:10")
        // Saving a plan with a reminder time schedules exactly one alarm.
        assertEquals(1, alarms.size)

        rule.onNodeWithText("小星星").performClick()
        // Tapping the plan hands onPick the item whose file is the title plus ".txt".
        assertEquals("小星星.txt", picked?.file)

        rule.onNodeWithText("删").performClick()
        rule.onNodeWithText("删掉").performClick()
        waitForText("我的计划（0）")
    }

    @Test
    fun aFailedSaveSaysSoAndKeepsTheDialog() {
        TestAccount.logIn(ctx)
        rule.setContent { 练习计划Screen() }
        waitForText("我的计划（0）")
        rule.onNodeWithText("＋ 新计划").performClick()
        // Nothing was typed, so saving fails. The test waits for the "没保存上" toast and checks that
        // the dialog is still open.
        rule.onNodeWithText("保存").performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("没保存上") == true }
        rule.onNodeWithText("新计划").assertExists()
    }

    @Test
    fun anAlarmPostsItsNoticeAndABootReschedules() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // "19:30" and "1930" both land on the same minute, so the two reminders share one alarm.
        com.alsanex.计划提醒.排程全部(ctx, listOf(com.alsanex.提醒项(1, "小星星", "19:30"), com.alsanex.提醒项(2, "牧羊童", "1930")))
        assertEquals(1, alarms.size)

        // 1170 minutes is 19·60 + 30, that is 19:30, and the one notice lists both titles.
        PlanAlarmReceiver().onReceive(ctx, Intent("com.alsanex.PLAN_ALARM").putExtra("分钟", 1170))
        assertEquals(1, notices.size)
        assertTrue(shadowOf(notices[0]).contentText.contains("小星星、牧羊童"))
        // Tapping the notice opens NewMainActivity.
        assertEquals("com.alsanex.NewMainActivity", shadowOf(notices[0].contentIntent).savedIntent.component?.className)

        ctx.getSystemService(AlarmManager::class.java)!!.cancelAll()
        assertEquals(0, alarms.size)
        // After cancelAll, the boot receiver alone brings back the single alarm.
        PlanAlarmBootReceiver().onReceive(ctx, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(1, alarms.size)
    }
}
