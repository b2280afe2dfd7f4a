/*
 * Starts or stops mixed playback of the chosen tracks of one snapshot through 播放混音. The playing
 * flag and the current bar are kept in MutableState and shared with the callbacks.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePlaybackAction(
    private val 听的: Set<Int>,
    private val snapshot: 改谱快照,
    private val 播放中MutableState: MutableState<Boolean>,
    private val 播放小节MutableState: MutableState<Int?>,
    private val 播放速度MutableState: MutableState<Int>,
    private val 预备拍MutableState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // While playing, this stops the mixer and clears the bar indicator.
        if (播放中MutableState.value) {
            播放混音.停()
            播放中MutableState.value = false
            播放小节MutableState.value = null
        } else {
            // Sorting fixes the track order, so {3, 1} is passed as tracks 1 then 3.
            val trackList = 听的.sorted()
            val playerTracks = trackList.map { trackId -> 转播放轨(snapshot, trackId) }
            播放中MutableState.value = true
            播放小节MutableState.value = null
            // A 播放速度 of zero or less means the snapshot's own 速度 is used. The bar and stop
            // callbacks receive the same state objects.
            播放混音.播(
                playerTracks,
                if (播放速度MutableState.value > 0) 播放速度MutableState.value else snapshot.速度,
                snapshot.应每拍,
                snapshot.小节数,
                预备拍MutableState.value,
                SetPlaybackBarAction(播放小节MutableState),
                StopPlaybackAction(播放中MutableState, 播放小节MutableState),
            )
        }

    }
}
