/*
 * Copies the latest cents, confidence and recorded milliseconds into Compose state holders so
 * observers see the live values.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState

suspend fun pitchCheck20Pitch(
    实时音分: MutableFloatState,
    实时置信: MutableFloatState,
    已录毫秒: MutableLongState,
    音分: Double,
    置信: Double,
    毫秒: Long)
    : Unit {

    实时音分.floatValue = if (音分.isNaN()) Float.NaN else 音分.toFloat()
    实时置信.floatValue = 置信.toFloat()
    已录毫秒.longValue = 毫秒
}
