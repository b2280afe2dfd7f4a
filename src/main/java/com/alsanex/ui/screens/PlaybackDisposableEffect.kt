/*
 * Disposable effect body whose disposal stops the shared 播放混音 mixer, so audio stops when the
 * effect leaves composition.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private object PlaybackDisposableEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = object : DisposableEffectResult {
        override fun dispose() {
            // Nothing runs on setup; only dispose acts.
            播放混音.停()
        }
    }
}
