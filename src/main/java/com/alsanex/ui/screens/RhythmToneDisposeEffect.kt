/*
 * Dispose result that releases the held ToneGenerator when its effect is disposed. Any Throwable
 * from release is caught, so disposal itself does not throw and a failed release leaves no error
 * behind.
 */
package com.alsanex.ui.screens

import android.media.ToneGenerator
import j1.DisposableEffectResult
import j1.DisposableEffectScope

internal class RhythmToneDisposeEffect(
    private val effectScope: DisposableEffectScope,
    private val toneGenerator: ToneGenerator
) : DisposableEffectResult {
    override fun dispose() {
        try {
            toneGenerator.release()
        } catch (_: Throwable) {
            // 释放失败忽略
        }
    }
}
