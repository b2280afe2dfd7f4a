/*
 * After each page load, passes the stored script text to window.谱面 when the page defines it, and
 * ignores any thrown error.
 */
package com.alsanex.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient

internal class ScorePageClient(private val script: String) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        view?.evaluateJavascript("if(typeof window.谱面==='function'){try{window.谱面($script)}catch(e){}}", null)
    }
}
