/*
 * Supplies the row-scoped content of a play/stop button. It picks the icon from the isPlaying
 * value fixed at construction: the stop icon while playing, the play arrow otherwise.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.ui.unit.dp

import com.alsanex.ui.theme.ThemeTextPrimary

internal class PlayPauseButtonContent(private val isPlaying: Boolean) :
    @androidx.compose.runtime.Composable (RowScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: RowScope) {
        // The icon and its description both depend only on isPlaying, so they always switch
        // together.
        val icon = if (isPlaying) androidx.compose.material.icons.Icons.Filled.Stop
            else androidx.compose.material.icons.Icons.Filled.PlayArrow
        // The icon is drawn at 32 dp in ThemeTextPrimary, and its description reads 停止 or 开始 to
        // match the icon shown.
        androidx.compose.material3.Icon(
            icon, if (isPlaying) "停止" else "开始",
            androidx.compose.ui.Modifier.size(32.dp), ThemeTextPrimary
        )
    }
}
