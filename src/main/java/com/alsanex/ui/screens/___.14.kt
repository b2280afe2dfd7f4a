package com.alsanex.ui.screens

import helpers.PitchMath
import kotlin.math.abs

// Converts a pitch and a key into a jianpu (numbered musical notation) string.
fun 简谱数字(midi: Int, key: Int): String {
    // key counts fifths: 1 gives tonic 7, -1 gives 5.
    val tonic = ((key * 7) % 12 + 12) % 12
    val majorScale = intArrayOf(0, 2, 4, 5, 7, 9, 11)
    val base = 60 + tonic // 简谱位置对应的基准MIDI

    val pitchClass = PitchMath.wrap(midi, 12, 12, 12)
    var bestIdx = 0
    var bestDist = 99
    // Pick the scale degree nearest to the pitch class, as a signed distance in -5..6
    for (i in majorScale.indices) {
        var d = ((pitchClass - (majorScale[i] + tonic)) % 12 + 12) % 12
        if (d > 6) d -= 12
        // Strict less-than keeps the earlier degree on ties.
        if (abs(d) < abs(bestDist)) { bestDist = d; bestIdx = i }
    }
    val extra = midi - base - bestDist
    // extra is the degree offset (0..11) plus whole octaves; floorDiv rounds down, so midi 59 in
    // key 0 gives -1, "7,".
    val octaves = extra.floorDiv(12)
    val sb = StringBuilder()
    sb.append(bestIdx + 1)
    if (octaves > 0) repeat(octaves) { sb.append("'") }
    else if (octaves < 0) repeat(-octaves) { sb.append(",") }
    return sb.toString()
}
