/*
 * A data holder with a name, index and color; equality compares all three.
 */
package com.alsanex.ui.screens

import androidx.compose.ui.graphics.Color

data class StageInfo(val name: String, val index: Int, val color: Color)
