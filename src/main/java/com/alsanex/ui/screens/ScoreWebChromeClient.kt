/*
 * Copies each page console message into the app log with its level and line number; returning true
 * marks it as handled.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ScoreWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        Log.i("五线谱页", "[${message?.messageLevel()}] ${message?.message()}  @${message?.lineNumber()}")
        return true
    }
}
