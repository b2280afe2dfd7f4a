/*
 * Logs the result of a multi-highlight script at info level, printing null when it is absent.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.webkit.ValueCallback

internal object MultiHighlightLogger : ValueCallback<String?> {
    override fun onReceiveValue(s: String?) {
        Log.i("五线谱", "多高亮: ${s ?: "null"}")
    }
}
