/*
 * Confirms a delete with a short toast and bumps the refresh counter.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState

internal class DeleteSuccessAction(private val ctx:Context, private val refreshState:MutableIntState) :
    () -> Unit {
	override fun invoke() {
		Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show()
		// Writing a new value, e.g. 3 to 4, notifies any Compose readers of refreshState.
		refreshState.intValue = refreshState.intValue + 1
	}
}
