/*
 * Finishes a successful plan save in this order: toast, close the dialog, possibly ask for
 * notification permission, then bump the refresh counter.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SavePlanSuccessAction(private val ctx:Context, private val isNew:Boolean, private val songName:String, private val time:String, private val notifyPermission:ManagedActivityResultLauncher<String, Boolean>, private val dialogState:MutableState<计划项?>, private val hasNotifyState:MutableState<Boolean>, private val refreshState:MutableIntState) :
    () -> Unit {
	override fun invoke() {
		// A new plan names its song in the toast, while an edit shows a plain saved message.
		Toast.makeText(
			ctx, if (isNew) "计划已建：$songName" else "已保存", Toast.LENGTH_SHORT
		).show()
		dialogState.value = null
		val hasTime = time.isNotBlank()
		val isOn = hasNotifyState.value
		// Permission is asked for only when the time is non-blank and hasNotifyState is false. A
		// time of "  " counts as blank.
		if (hasTime && !isOn) {
			notifyPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
		}
		refreshState.intValue = refreshState.intValue + 1
	}
}
