/*
 * Logs a WebView script result at info level, printing null when it is absent.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.webkit.ValueCallback

internal object FillYellowLogger : ValueCallback<String?> {
    override fun onReceiveValue(s: String?) {
        Log.i("五线谱", "喂谱后补黄块: ${s ?: "null"}")
    }
}
