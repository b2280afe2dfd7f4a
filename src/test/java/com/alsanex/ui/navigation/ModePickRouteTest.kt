/*
 * Composes a NavHost whose mode_pick destination shows the route content from
 * `AppNavigationKt$AppNavigation$4$1`, built with the context and controller. It then clicks a
 * mode choice and a level choice. The test checks that both values were stored through 使用方式, that
 * the controller ended on home, and that mode_pick was dropped from the back stack.
 */
package com.alsanex.ui.navigation

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ui.screens.使用方式
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J06: the mode_pick route saves the chosen usage mode and level, then goes home. */
@RunWith(RobolectricTestRunner::class)
class ModePickRouteTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun pickingStudentThenAdvancedSavesBothAndGoesHome() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, "mode_pick") {
                // The route content object is invoked with the back stack entry, the current
                // composer and 0.
                composable("mode_pick") { entry ->
                    `AppNavigationKt$AppNavigation$4$1`(ctx, nav).invoke(entry, currentComposer, 0)
                }
                // Home is left empty; only arriving there matters.
                composable("home") {}
            }
        }
        rule.onNodeWithText("→ 选学生版").performClick()
        rule.onNodeWithText("→ 选有基础").performClick()
        // This lets both clicks and the navigation they trigger settle before anything is read.
        rule.waitForIdle()
        assertEquals("student", 使用方式.取(ctx))
        assertEquals("advanced", 使用方式.取基础(ctx))
        assertEquals("home", nav.currentDestination?.route)
        // Counting only entries whose destination has a route, exactly one means mode_pick was
        // popped and home stands alone.
        assertEquals(1, nav.currentBackStack.value.count { it.destination.route != null })
    }
}
