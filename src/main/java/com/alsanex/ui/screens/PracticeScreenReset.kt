/*
 * Returns the practice session to its starting state: playback stops, the beat and measure
 * counters go back to 1, beatResults is emptied and feedbackText gets a fixed message.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PracticeScreenReset(
    private val beatResults: SnapshotStateList<com.alsanex.ui.screens.BeatResult>,
    private val isPlaying: MutableState<Boolean>,
    private val currentBeat: MutableIntState,
    private val currentMeasure: MutableIntState,
    private val feedbackText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        isPlaying.value = false
        // Counters restart at 1 rather than 0, so both count from one.
        currentBeat.intValue = 1
        currentMeasure.intValue = 1
        beatResults.clear()
        feedbackText.value = "\u5df2\u91cd\u7f6e"
    }
}
