package com.alsanex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.unit.sp

import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary

import z2.p_2

private class StageHeader(
    private val stageName: String,
    private val pieceName: String
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Two stacked lines: stageName in the primary colour at 16sp, and pieceName below it in
        // the secondary colour at 12sp.
        Column {
            Text(stageName, color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = p_2.n)
            Text(pieceName, color = ThemeTextSecondary, fontSize = 12.sp)
        }
    }
}
