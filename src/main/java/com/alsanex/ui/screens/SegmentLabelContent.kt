/*
 * Draws the label for segment length k in 13 sp text. It appends a check mark when k equals 段长:
 * k=4 with 段长=4 is marked, k=2 is not.
 */
package com.alsanex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp

class SegmentLabelContent(private val k: Int, private val 段长: Int) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() { Text("每段 $k 小节${if (段长 == k) "　✓" else ""}", fontSize = 13.sp) }
}
