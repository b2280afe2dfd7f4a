/*
 * Saves the entered value through PlanAttainment.存, then clears reachGoalState.
 */
package com.alsanex.ui.screens

import android.content.Context
import com.alsanex.ui.screens.PlanAttainment.INSTANCE as PlanAttainment
import androidx.compose.runtime.MutableState

// 存下来
private class SaveAchievementAction(private val ctx:Context, private val valueState:MutableState<String>, private val reachGoalState:MutableState<Boolean>) :
    () -> Unit {
	override fun invoke() {
		// A blank, non-numeric or Int-overflowing value falls back to 80. "95" saves 95.
		PlanAttainment.存(ctx, valueState.value.toIntOrNull() ?: 80)
		reachGoalState.value = false
	}
}
