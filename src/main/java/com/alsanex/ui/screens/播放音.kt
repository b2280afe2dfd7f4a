/*
 * Holds one note to play: bar, beat, duration and simultaneous frequencies.
 */
package com.alsanex.ui.screens

data class 播放音(val 小节: Int, val 拍: Float, val 时值: Float, val 频率们: List<Double>)
