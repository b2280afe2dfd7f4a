package com.alsanex.ui.screens

import android.media.AudioTrack
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** 离开时释放播放用的 AudioTrack，释放出错时忽略。 */
internal fun DisposableEffectScope.TrackReleaseEffect(trackState: MutableState<AudioTrack?>): DisposableEffectResult =
    onDispose { runCatching { trackState.value?.release() } }
