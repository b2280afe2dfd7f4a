/*
 * Action that clears reachGoalState by setting it to false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ResetReachGoalAction(private val reachGoalState:MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		reachGoalState.value = false
	}
}
