/*
 * Draws a compact indicator made of an 8 dp colored dot, a 4 dp gap and an 11 sp label, with every
 * color and the text chosen from hasHardware. As a RowScope extension, it can only be called from
 * inside a Row's content.
 */
package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.BleConnected
import com.alsanex.ui.theme.BleDisconnected
import com.alsanex.ui.theme.ThemeTextHint

// Status dot and label showing whether hardware or the phone is the input source.
@Composable
internal fun RowScope.PracticeScreenTopBarTitle(
    hasHardware: Boolean,
) {
    // The 8 dp end padding keeps the indicator apart from whatever comes after it in the parent
    // row.
    Row(
        modifier = Modifier.padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before background so the fill is cut to a circle; in the reverse order the
        // whole square would be painted.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(if (hasHardware) BleConnected else BleDisconnected),
        )
        Spacer(modifier = Modifier.width(4.dp))
        // When hasHardware is false, the label uses ThemeTextHint while the dot uses
        // BleDisconnected, so their colors differ.
        Text(
            text = if (hasHardware) "\u786c\u4ef6" else "\u624b\u673a",
            color = if (hasHardware) BleConnected else ThemeTextHint,
            fontSize = 11.sp,
        )
    }
}
