package com.alsanex.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState

// Rates the tapped timestamps (nanoseconds) against the beat grid of the chosen tempo.
private fun 节奏页结算(taps: MutableState<List<Long>>, result: MutableState<String>, bpm: MutableState<Int>) {
    // Fewer than four taps give no usable spread, so a message is shown and nothing is logged.
    if (taps.value.size < 4) {
        result.value = "\u81f3\u5c11\u70b9 4 \u4e0b\u624d\u770b\u5f97\u51fa\u6765\u3002"
        return
    }
    // Nanoseconds per beat
    val beatNanos = 6E10 / bpm.value
    // Offset of each tap from its nearest beat, in milliseconds
    val offsetsMs = taps.value.map { tap ->
        val beats = Math.round((tap - taps.value[0]) / beatNanos).toDouble()
        (tap - taps.value[0] - beats * beatNanos) / 1e6
    }
    // Offsets are measured against a grid anchored on the first tap, so the median offset is
    // removed to rate taps against their own typical lean. At 120 bpm a beat is 500 ms, and a tap
    // 1020 ms after the first is +20 ms.
    val median = offsetsMs.sorted()[offsetsMs.size / 2]
    val centered = offsetsMs.map { it - median }
    val mean = centered.average()
    // Population standard deviation of the centred offsets.
    val spread = Math.sqrt(centered.map { val d = it - mean; d * d }.average())
    // Within ±20 ms counts as on time, and a negative mean means early.
    val verdict = if (Math.abs(mean) <= 20.0) "\u6574\u4f53\u5f88\u51c6"
    else if (mean < 0.0) "\u6574\u4f53\u504f\u65e9" else "\u6574\u4f53\u504f\u665a"
    result.value = "\u70b9\u4e86 %d \u4e0b\uff5c\u5e73\u5747 %+.0f \u6beb\u79d2\uff08%s\uff09\uff5c\u6563\u5e03 \u00b1%.0f \u6beb\u79d2"
        .format(taps.value.size, mean, verdict, spread)
    val logLine = "\u8ddf\u62cd %d \u4e0b \u5e73\u5747 %+.1f \u6563\u5e03 %.1f \u6beb\u79d2"
        .format(taps.value.size, mean, spread)
    Log.i("\u97f3\u57fa\u8282\u594f", logLine)
}

// Builds a one-note score for the given pitch target together with its note JSON.
private fun 认音级谱(clef: 谱号项, pitch: 认音目标, bpm: Int): Pair<谱面, String> {
    val score = 谱面(
        "\u8ba4\u97f3\u7ea7 \u00b7 ${clef.名}\u8c31", "4/4", 4, 0, bpm,
        listOf(谱小节(1, listOf(谱音(pitch.名字, pitch.midi, 1.0f, 1.0f))))
    )
    // The JSON gets alter and noteName only when pitch.变 is nonzero.
    val json = if (pitch.变 == 0) {
        "[{\"midi\":${pitch.midi},\"duration\":\"q\",\"bar\":1,\"beat\":1}]"
    } else {
        "[{\"midi\":${pitch.midi},\"duration\":\"q\",\"bar\":1,\"beat\":1,\"alter\":${pitch.变},\"noteName\":\"${pitch.音名}\"}]"
    }
    return Pair(score, json)
}
