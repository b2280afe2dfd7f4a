/*
 * Logs a script result and hands it, with null turned into an empty string, to whatever callback
 * the state holds when the result arrives.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.webkit.ValueCallback
import androidx.compose.runtime.State

internal class ProbeCallback(
    private val 最新回调: State<((String) -> Unit)?>,
) : ValueCallback<String?> {
    override fun onReceiveValue(s: String?) {
        Log.i("五线谱", "探针: ${s ?: ""}")
        最新回调.value?.invoke(s ?: "")
    }
}
