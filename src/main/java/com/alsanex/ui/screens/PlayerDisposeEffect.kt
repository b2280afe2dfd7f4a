/*
 * Supplies a DisposableEffect body that sets nothing up and calls 播放混音.停 on disposal, when the
 * effect leaves composition or its keys change.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// 离开时停止播放
internal object PlayerDisposeEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(`$this$DisposableEffect`: DisposableEffectScope): DisposableEffectResult = object : DisposableEffectResult { override fun dispose() { `播放混音`.`停`() } }
}
