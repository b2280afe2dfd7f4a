/*
 * Repeat-count input filter that drops non-digits, e.g. "3x5" becomes "35". There is no length
 * cap.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 遍数
private class RepeatChangeAction(private val repeatState:MutableState<String>) : (String) -> Unit {
	override fun invoke(it: String) {
		repeatState.value = it.filter { digits -> digits.isDigit() }
	}
}
