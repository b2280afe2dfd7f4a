/*
 * Object exposed to WebView JavaScript. tap is called off the main thread and hands the JSON
 * string, unparsed, to the callback on the given Handler's thread.
 */
package com.alsanex.ui.screens;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class 点谱桥 {

    private final Function1<String, Unit> callback;
    private final Handler mainHandler;
    public 点谱桥(Handler 主线程, Function1<? super String, Unit> 回调) {
        Intrinsics.checkNotNullParameter(主线程, "主线程");
        Intrinsics.checkNotNullParameter(回调, "回调");
        mainHandler = 主线程;
        callback = (Function1<String, Unit>)回调;
    }

    /**
     * JS 调 tap(json), 转到主线程交给回调.
     */
    @JavascriptInterface
    public final void tap(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Posting keeps the callback off the JavaScript bridge thread. The callback runs later, in
        // the Handler's message order.
        mainHandler.post(() -> callback.invoke(json));
    }
}
