/*
 * Copies each detected pitch into three display states with no practicing or confidence check, so
 * low-confidence readings also update the display. Unlike the scoring path, non-finite cents
 * become a number rather than null, so the cents state always holds a Double.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 按当前移调换算检测到的音高，更新音名、音分（非有限值记为 0.0）与置信度。
 * 移调为 null 时直接用原音高。
 */
class PitchUpdateCoroutine(
    private val `$pcTranspose`: State<Int?>,
    private val `$pcNoteName`: MutableState<String>,
    private val `$pcCents`: MutableState<Double>,
    private val `$pcConfidence`: MutableState<Double>,
) : suspend (Int, String, Double, Double) -> Unit {
    override suspend operator fun invoke(midiNum: Int, noteName: String, cents: Double, confidence: Double) {
        val t = `$pcTranspose`.value
        val displayMidi = if (t != null) (midiNum - t) else midiNum
        val displayName = midi转音名(displayMidi)
        `$pcNoteName`.value = displayName
        `$pcCents`.value = if (cents.isNaN() || cents.isInfinite()) 0.0 else cents
        `$pcConfidence`.value = confidence
    }
}
