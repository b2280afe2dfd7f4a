/*
 * Shows SettingsScreen with callbacks that append to calls and drives it from a logged-in account.
 * One test changes theme and usage mode, joins a class by a code a teacher account created, and
 * logs out. The other test deletes the account and then tries to log in with it. Outcomes are read
 * back through ThemeMode.getMode, UserManager's token and the API, not only from the screen.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.alsanex.ApiService
import com.alsanex.TestAccount
import com.alsanex.ThemeMode
import com.alsanex.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J13: settings switch theme and usage mode, join a class, log out and delete the account. */
@RunWith(RobolectricTestRunner::class)
// no width or height qualifier: with one, a dialog holding a text field never idles (robolectric#8460)
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Records which callback fired, so a test can tell a logout from a deletion and see that the
     * other one never ran.
     */
    private val calls = mutableListOf<String>()

    private fun show() = rule.setContent {
        SettingsScreen(onLoggedOut = { calls.add("loggedOut") }, onAccountDeleted = { calls.add("deleted") })
    }

    @Test
    fun switchesThemeAndModeJoinsAClassAndLogsOut() {
        val api = ApiService.getInstance(ctx)
        val teacher = TestAccount.logIn(ctx, "teacher")
        // A teacher session creates the class; its invite code is what the next account enters.
        val code = TestAccount.call { api.createClass(teacher.getString("access_token"), "三班", it) }.first!!.getString("invite_code")
        // Switching accounts before show means the page, and the join, run as this account.
        TestAccount.logIn(ctx)
        show()
        rule.onNodeWithText("主题").performScrollTo().performClick()
        rule.onNodeWithText("浅色").performClick()
        assertEquals(1, ThemeMode.getMode(ctx))
        rule.onNodeWithText("使用方式").performScrollTo().performClick()
        rule.onNodeWithText("学生版 · 跟老师学", substring = true).performClick()
        assertEquals("student", 使用方式.取(ctx))
        rule.onNodeWithText("班级邀请码").performScrollTo().performClick()
        rule.onNodeWithText("邀请码").performTextInput(code)
        rule.onNodeWithText("加入").performClick()
        // The join answers asynchronously, so the wait polls for up to ten seconds for the
        // confirmation text.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("已加入", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("取消").performClick()
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        // Logging out leaves an empty token and fires onLoggedOut and nothing else.
        assertEquals("", UserManager.getInstance(ctx).token)
        assertEquals(listOf("loggedOut"), calls)
    }

    @Test
    fun deletedAccountCannotLogInAgain() {
        val me = TestAccount.logIn(ctx)
        show()
        rule.onNodeWithText("注销账号（删除全部数据，不可恢复）").performScrollTo().performClick()
        // onNode needs exactly one toggleable node on screen; it is switched on before the delete
        // button is pressed.
        rule.onNode(isToggleable()).performClick()
        // Exact hasText matching skips the longer entry text, hasClickAction skips plain text with
        // the same words, and [0] takes the first button left.
        rule.onAllNodes(hasText("注销账号") and hasClickAction())[0].performClick()
        rule.waitUntil(10_000) { calls == listOf("deleted") }
        assertEquals("", UserManager.getInstance(ctx).token)
        // A non-null second in the pair is taken as a refused login, so the deleted account can no
        // longer sign in.
        assertNotNull(TestAccount.call { ApiService.getInstance(ctx).login(me.getString("username"), "secret1", it) }.second)
    }
}
