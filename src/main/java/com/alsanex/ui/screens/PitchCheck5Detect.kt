/*
 * Looks up the MIDI note's name through the detector, then passes note, name, cents and the
 * result's confidence to the suspend callback.
 */
package com.alsanex.ui.screens

import com.alsanex.audio.YinPitchDetector

suspend fun pitchCheck5Detect(
    on实时: suspend (Int, String, Double, Double) -> Unit,
    midi: Int,
    分: Double,
    r: YinPitchDetector.PitchResult)
    : Unit {

    val 音名: String = YinPitchDetector.midiNoteToName(midi)
    on实时(midi, 音名, 分, r.confidence)
}
