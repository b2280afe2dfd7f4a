/*
 * Composes parent_view from `AppNavigationKt$AppNavigation$4$10` inside a NavHost that also has an
 * empty plans/{tab} destination. The test checks the summary text against records saved through
 * PracticeRecordManager. The homework link must navigate with tab "1". Robolectric gives each test
 * a fresh application, so the second test sees no records.
 */
package com.alsanex.ui.navigation

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.alsanex.PracticeRecordManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: parent_view summarises the child's local practice records and opens the plan tabs. */
@RunWith(RobolectricTestRunner::class)
class ParentViewRouteTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Returns the controller so a test can read the arguments of the entry it navigated to.
     */
    private fun show(): NavHostController {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, "parent_view") {
                composable("parent_view") { entry ->
                    `AppNavigationKt$AppNavigation$4$10`(nav).invoke(entry, currentComposer, 0)
                }
                composable("plans/{tab}", listOf(navArgument("tab") { type = NavType.StringType })) {}
            }
        }
        return nav
    }

    @Test
    fun todaysRecordsShowAndHomeworkOpensPlansTabOne() {
        // Both records are saved before show(), so they already exist when the screen first
        // composes.
        val records = PracticeRecordManager(ApplicationProvider.getApplicationContext())
        records.saveRecord("小星星", 86f, 90f, 62f, 80f, 60, 8, "C", 90)
        records.saveRecord("欢乐颂", 78f, 75f, 58f, 70f, 90, 8, "G", 100)
        val nav = show()
        rule.onNodeWithText("练了 2 次").assertExists()
        // Both the seven-day count and the today count are 2, because both records are dated
        // today.
        rule.onNodeWithText("近 7 天练了 2 次（含今天 2 次）").assertExists()
        // the later take is the latest
        rule.onNodeWithText("最近一次《欢乐颂》", substring = true).assertExists()
        // performScrollTo brings the link into view in case it lies below the visible area.
        rule.onNodeWithText("老师作业 ›").performScrollTo().performClick()
        rule.waitForIdle()
        // The string argument for {tab} must be exactly "1".
        assertEquals("1", nav.currentBackStackEntry?.arguments?.getString("tab"))
    }

    @Test
    fun noRecordsSaysNotPractisedYet() {
        // No records are saved, so the screen composes with nothing to summarise.
        show()
        // the summary card and the today card both say it
        rule.onAllNodesWithText("今天还没练").assertCountEquals(2)
    }
}
