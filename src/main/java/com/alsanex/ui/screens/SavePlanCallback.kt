/*
 * Callback for a save request that wraps its outcome in an action and hands it to 主线程. An error
 * only shows a toast. Success carries the whole dialog, notification and refresh context on to
 * SavePlanSuccessAction.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.alsanex.ApiService
import org.json.JSONObject

// 保存回调
internal class SavePlanCallback(private val ctx:Context, private val isNew:Boolean, private val songName:String, private val time:String, private val notifyPermission:ManagedActivityResultLauncher<String, Boolean>, private val dialogState:MutableState<计划项?>, private val hasNotifyState:MutableState<Boolean>, private val refreshState:MutableIntState) : ApiService.ApiCallback {
	override fun onError(message: String) {
		主线程(SaveFailedAction(ctx, message))
	}

	/**
	 * All eight constructor values are forwarded in the order SavePlanSuccessAction expects.
	 */
	override fun onSuccess(data: JSONObject) {
		主线程(SavePlanSuccessAction(ctx, isNew, songName, time, notifyPermission, dialogState, hasNotifyState, refreshState))
	}
}
