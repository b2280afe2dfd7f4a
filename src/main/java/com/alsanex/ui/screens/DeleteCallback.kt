/*
 * Callback for a delete request that wraps each outcome in an action and hands it to 主线程.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.alsanex.ApiService
import org.json.JSONObject

// 删除回调
internal class DeleteCallback(private val ctx:Context, private val refreshState:MutableIntState) : ApiService.ApiCallback {
	override fun onError(message: String) {
		主线程(DeleteErrorAction(ctx, message))
	}

	/**
	 * Only success passes refreshState on, so only a completed delete bumps the counter.
	 */
	override fun onSuccess(data: JSONObject) {
		主线程(DeleteSuccessAction(ctx, refreshState))
	}
}
