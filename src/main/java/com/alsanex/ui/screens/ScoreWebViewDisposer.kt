/*
 * Tears down the shared WebView when a Compose disposable effect ends. The state is cleared first.
 * The view then stops loading, blanks its page, drops the lianban bridge, leaves its parent and is
 * destroyed. Any error during teardown is logged and ignored.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** 销毁 WebView */
class ScoreWebViewDisposer(
    private val 网页: MutableState<WebView?>,
) : DisposableEffectResult {
    override fun dispose() {
        val webView = 网页.value
        网页.value = null           // 清引用
        // A repeated dispose finds null and does nothing.
        if (webView != null) {
            try {
                webView.stopLoading()
                webView.loadUrl("about:blank")
                webView.removeJavascriptInterface("lianban")
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.destroy()
                Log.i("五线谱", "销毁 WebView@${System.identityHashCode(webView)}")
            } catch (error: Throwable) {
                Log.w("五线谱", "销毁 WebView 出错（忽略）：${error.message}")
            }
        }
    }
}
