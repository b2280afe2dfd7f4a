/*
 * Speed input filter that keeps only digits, e.g. "12a0" stores "120". Empty input stays empty.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 速度
private class SpeedChangeAction(private val speedState:MutableState<String>) : (String) -> Unit {
	override fun invoke(it: String) {
		speedState.value = it.filter { digits -> digits.isDigit() }
	}
}
