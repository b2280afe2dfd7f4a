/*
 * Checks that a finished take counts a pass of the parked plan only at or above the stored pass
 * mark, reading the count back from the server. The test creates a real plan, sets the mark to 80,
 * and submits 70 and then 85. A second test checks the pure helper that picks which score a step
 * counts.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ApiService
import com.alsanex.TestAccount
import com.alsanex.TestAudio
import com.alsanex.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J10 → J25: a finished take counts one pass of the parked plan only at or above the pass mark. */
@RunWith(RobolectricTestRunner::class)
class PlanPassTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Fetches the account's plans and returns completed_times for the given id. first throws if
     * the plan is not in the list.
     */
    private fun done(planId: Int): Int {
        val api = ApiService.getInstance(ctx)
        val plans = TestAccount.call { api.getPlans(UserManager.getInstance(ctx).token, it) }.first!!.getJSONArray("plans")
        return (0 until plans.length()).map { plans.getJSONObject(it) }.first { it.getInt("id") == planId }.getInt("completed_times")
    }

    @Test
    fun aPassIsCountedOnlyAtThePassMark() {
        TestAccount.logIn(ctx)
        val api = ApiService.getInstance(ctx)
        val planId = TestAccount.call {
            api.createPlan(UserManager.getInstance(ctx).token, "小星星", "", 0, 90, 3, "", "1-4", it)
        }.first!!.getInt("plan_id")
        // Stores a pass mark of 80, so 70 falls below it and 85 clears it.
        PlanAttainment.INSTANCE.存(ctx, 80)
        挂起计划.INSTANCE.setId(planId)

        计划记一遍(ctx, planId, 70, "总分")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不记"))
        assertEquals(0, done(planId))

        计划记一遍(ctx, planId, 85, "总分")
        // The pass is recorded asynchronously, so the test polls the parked plan's count before
        // reading the server.
        assertTrue(TestAudio.waitFor { 挂起计划.INSTANCE.get已完成() == 1 })
        assertEquals(1, done(planId))
        // The toast is posted through the main looper, so the looper is drained before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已记 1 遍"))
    }

    @Test
    fun aStepCountsItsOwnDimensionAndNothingWhenItIsNotJudged() {
        val dims = listOf(ScoreDimension("", "音名准确", 45, 50, ""), ScoreDimension("", "节奏准确", 0, 100, "", 不评 = true))
        // At step 2 the 音名准确 dimension counts. 45 of 50 gives 90.
        assertEquals(90 to "音名准确", 这一步的分(2, 60, dims))
        // Step 1 returns null because its dimension, 节奏准确, is marked 不评.
        assertNull(这一步的分(1, 60, dims))
        // Step 0 falls back to the overall score, 60, under "总分".
        assertEquals(60 to "总分", 这一步的分(0, 60, dims))
    }
}
