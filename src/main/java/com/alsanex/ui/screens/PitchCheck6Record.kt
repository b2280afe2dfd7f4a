/*
 * Passes the capture's latest cents, elapsed recorded milliseconds and the result's confidence to
 * the suspend callback.
 */
package com.alsanex.ui.screens

import com.alsanex.audio.YinPitchDetector
import com.alsanex.audio.音准分析

suspend fun pitchCheck6Record(
    on实时: suspend (Double, Double, Long) -> Unit,
    采集: 音准分析.采集,
    r: YinPitchDetector.PitchResult)
    : Unit {

    on实时(采集.最近音分(), r.confidence, 采集.已录毫秒())
}
