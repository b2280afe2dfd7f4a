/*
 * DisposableEffect cleanup result that releases the held ToneGenerator when the effect leaves
 * composition and ignores any exception thrown by release.
 */
package com.alsanex.ui.screens

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class ToneGeneratorDisposable(
    val `$this_DisposableEffect`: DisposableEffectScope,
    val `$音源`: ToneGenerator
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { `$音源`.release() }
    }
}
