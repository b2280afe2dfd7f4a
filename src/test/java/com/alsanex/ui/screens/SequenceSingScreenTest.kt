/*
 * Runs 序列练习Screen with microphone permission granted and a 392 Hz tone set up through
 * TestAudio.playTone. It checks that the next exercise shows its syllables and that hiding them
 * removes them. It then listens until the sung note's name appears, and checks that the name
 * clears after stopping.
 */
package com.alsanex.ui.screens

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.alsanex.TestAudio
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J17: a sequence exercise shows its solfège, hides it, and names the note that is sung. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SequenceSingScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun exerciseShowsSolfegeAndNamesTheSungNote() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // 392 Hz is G4 at A4 = 440 Hz, which is the name awaited once listening starts.
        TestAudio.playTone(392.0, 44100)
        rule.setContent { 序列练习Screen {} }
        // Waits for the first exercise's syllables, so the page has loaded before 下一题 is pressed.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("do re mi do")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("下一题").performScrollTo().performClick()
        rule.onNodeWithText("sol mi do").assertExists()
        rule.onNodeWithText("遮住唱名").performScrollTo().performClick()
        // While hidden, the syllable text leaves the semantics tree entirely, not just the view.
        rule.onNodeWithText("sol mi do").assertDoesNotExist()
        rule.onNodeWithText("边唱边听").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("G4")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("停").performScrollTo().performClick()
        // the reading in flight when 停 is pressed may still land; then the name clears for good
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("G4")).fetchSemanticsNodes().isEmpty() }
        // After stopping, the start button is shown again, ready for another round.
        rule.onNodeWithText("边唱边听").assertExists()
    }
}
