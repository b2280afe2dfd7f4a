/*
 * Input filter that stores at most three digits in valueState.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class DigitsToValueAction(private val valueState:MutableState<String>) : (String) -> Unit {
	override fun invoke(it: String) {
		val digits = it.filter { digits -> digits.isDigit() }
		// E.g. "1a2b34" filters to "1234" and is stored as "123".
		valueState.value = digits.take(3)
	}
}
