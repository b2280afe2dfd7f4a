/*
 * Lets page JavaScript call tap, which forwards its text to the State's current callback, if there
 * is one.
 */
package com.alsanex.ui.screens

import android.webkit.JavascriptInterface
import androidx.compose.runtime.State

internal class JianpuTapBridge(private val callback: State<((String) -> Unit)?>) {
    @JavascriptInterface
    fun tap(text: String) { callback.value?.invoke(text) }
}
