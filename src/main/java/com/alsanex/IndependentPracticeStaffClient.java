package com.alsanex;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 谱面页载好就记下；节奏该显示时，页没载好就换成原生的 RhythmStaffView 画 */
class IndependentPracticeStaffClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        view.setTag(Boolean.TRUE);
    }

    static void runPageReadyCheck(WebView web, RhythmStaffView view) {
        // the native view lies over the page in the same frame
        view.setVisibility(Boolean.TRUE.equals(web.getTag()) ? View.GONE : View.VISIBLE);
    }
}
