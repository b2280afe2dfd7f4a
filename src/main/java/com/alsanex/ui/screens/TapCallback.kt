/*
 * Logs each tap message from the score and forwards it to the callback the state holds at call
 * time.
 */
package com.alsanex.ui.screens

import android.util.Log
import androidx.compose.runtime.State

/** 谱面点谱回传 */
internal class TapCallback(
    private val 最新点谱: State<((String) -> Unit)?>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        Log.i("五线谱", "点谱回传: $message")
        最新点谱.value?.invoke(message)
    }
}
