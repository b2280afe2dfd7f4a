/*
 * Text-field change handler that stores each new string in bookState unchanged.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class BookChangeAction(private val bookState:MutableState<String>) : (String) -> Unit {
	override fun invoke(it: String) {
		bookState.value = it
	}
}
