package com.alsanex.ui.screens;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import l6.Unit;

import x6.Function1;

import y6.Intrinsics;

public final class ScoreBridge {

    private final Function1<String, Unit> callback;
    private final Handler mainHandler;
    public ScoreBridge(Handler 主线程, Function1<? super String, Unit> 回调) {
        Intrinsics.f(主线程, "主线程");
        Intrinsics.f(回调, "回调");
        mainHandler = 主线程;
        callback = (Function1<String, Unit>)回调;
    }

    /**
     * JS 调 tap(json), 转到主线程交给回调.
     */
    @JavascriptInterface
    public final void tap(String json) {
        Intrinsics.f(json, "json");
        // WebView calls JavaScript interface methods off the main thread, so the callback is
        // posted and runs after tap returns.
        mainHandler.post(() -> callback.invoke(json));
    }
}
