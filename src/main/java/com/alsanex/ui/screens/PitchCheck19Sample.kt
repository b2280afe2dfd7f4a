/*
 * Records one tuning reading into Compose state. The note name and cents are always updated, but
 * the cents join the rolling sample list only when confidence passes the threshold.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

suspend fun pitchCheck19Sample(
    midi: Int,
    音名: String,
    音分: Double,
    置信: Double,
    调音样本: MutableList<Double>,
    调音音名: MutableState<String>,
    调音音分: MutableFloatState)
    : Unit {

    调音音名.value = 音名
    调音音分.floatValue = 音分.toFloat()
    // 只保留置信度足够的样本，最多120个
    if (置信 >= 0.55) {
        调音样本.add(音分)
        // Removing index 0 evicts the oldest sample, so the list keeps the newest ones in arrival
        // order.
        if (调音样本.size > 120) {
            调音样本.removeAt(0)
        }
    }
}
