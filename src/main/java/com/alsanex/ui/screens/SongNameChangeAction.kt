/*
 * Text-field change handler that stores the song name exactly as typed, with no filtering.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class SongNameChangeAction(private val songNameState:MutableState<String>) :
    (String) -> Unit {
	override fun invoke(it: String) {
		songNameState.value = it
	}
}
