/*
 * Shows ScoreLibraryScreen with callbacks that record their calls. A tap on a listed piece must
 * call the pick callback with each of its arguments, and the upload button must call its own
 * callback once.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J09: the library lists the local pieces; a pick hands on name, file, tempo, 拍号, 调号 and 单遍. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScoreLibraryScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun listsLocalPiecesAndPickHandsOnThePiece() {
        val picks = mutableListOf<List<Any>>()
        var uploads = 0
        rule.setContent {
            ScoreLibraryScreen({}, { name, file, tempo, ts, key, once -> picks.add(listOf(name, file, tempo, ts, key, once)) }, { uploads++ })
        }
        rule.onNodeWithText("小星星").assertExists()
        rule.onNodeWithText("牧羊童").performClick()
        rule.onNodeWithText("上传乐谱").performClick()
        // The list holds this one call alone, so the tap on 牧羊童 gave exactly one pick and the
        // upload tap gave none.
        assertEquals(listOf(listOf("牧羊童", "牧羊童.txt", 85, "4/4", -1, false)), picks)
        assertEquals(1, uploads)
    }
}
