/*
 * Formats the name with signed, rounded cents: A and -2.6 give "A -3音分".
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 把音名和音分偏差写进实时文字区（diff 超过 0.5 才更新）。 */
private fun updateRealtimeCents(
    name: String, cents: Double, diff: Double,
    realtime: MutableState<String>
) {
    if (diff > 0.5) {
        realtime.value = "%s %+.0f音分".format(name, cents)
    }
}
