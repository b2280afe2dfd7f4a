/*
 * Tracks the score WebView's lifecycle through shared states. When a page finishes loading, the
 * ready flag is set. When the render process dies, ready is cleared and the shared WebView
 * reference is set to null. The view is then detached and destroyed, and finally the crashed flag
 * is raised.
 */
package com.alsanex.ui.screens

import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class ScoreWebViewClient(
    private val 已就绪: MutableState<Boolean>,
    private val 网页: MutableState<WebView?>,
    private val 崩了: MutableState<Boolean>,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        已就绪.value = true
    }

    // WebView 渲染进程崩溃时移除并销毁视图；返回 true = 已处理，app 不闪退。
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        Log.w("五线谱", "渲染进程崩了（didCrash=${detail?.didCrash()}）⇒ 重建谱面，不闪退")
        // Cleared first so that code checking readiness stops sending scripts to the dead view.
        已就绪.value = false
        网页.value = null          // 清引用
        // Teardown errors are swallowed so the crash handling still returns true.
        runCatching {
            (view?.parent as? ViewGroup)?.removeView(view)
            view?.destroy()
        }
        崩了.value = true
        return true
    }
}
