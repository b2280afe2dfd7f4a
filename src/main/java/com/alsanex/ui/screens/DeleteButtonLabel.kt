/*
 * A button label composable that shows its busy text while deletingState is true. It reads the
 * state during composition, so the label recomposes when deletion starts or ends.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.alsanex.ui.theme.Warning as warning

private class DeleteButtonLabel(private val deletingState: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (deletingState.value) "正在注销…" else "确认注销",
            color = warning,
        )
    }
}
