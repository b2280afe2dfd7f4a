/*
 * Draws an icon button with the filled back arrow. Tapping it calls the onBack callback supplied
 * when the object is built.
 */
package com.alsanex.ui.screens

import androidx.compose.material.icons.filled.ArrowBack

private class BackBarContent(private val onBack: () -> Unit) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        androidx.compose.material3.IconButton(onClick = onBack) {
            // A null contentDescription marks the icon as decorative for accessibility services.
            androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
