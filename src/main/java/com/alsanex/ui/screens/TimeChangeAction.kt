/*
 * Stores the time text as typed. Unlike the speed handler, it filters nothing.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 时间
private class TimeChangeAction(private val timeState:MutableState<String>) : (String) -> Unit {
	override fun invoke(it: String) {
		timeState.value = it
	}
}
