/*
 * WebView JavaScript bridge that receives a string and a height from page script and relays each,
 * through the main-thread Handler, to the callback supplied at construction.
 */
package com.alsanex.ui.screens;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import kotlin.Unit;

final class u5927u8c31u8868u6865 {
    /**
     * Handler that every bridge call posts to; the callbacks run on its looper, not on the thread
     * that invoked the bridge method.
     */
    private final Handler 主线程;
    private final Function1<String, Unit> on点谱;
    private final Function1<Float, Unit> on高度;

    public u5927u8c31u8868u6865(Handler 主线程, Function1<? super String, Unit> on点谱, Function1<? super Float, Unit> on高度) {
        Intrinsics.checkNotNullParameter(主线程, "\u4e3b\u7ebf\u7a0b");
        Intrinsics.checkNotNullParameter(on点谱, "on\u70b9\u8c31");
        Intrinsics.checkNotNullParameter(on高度, "on\u9ad8\u5ea6");
        this.主线程 = 主线程;
        this.on点谱 = (Function1<String, Unit>) on点谱;
        this.on高度 = (Function1<Float, Unit>) on高度;
    }

    /**
     * Entry point used by PostedStringTask for kind 0; it delegates to 点谱$lambda$0.
     */
    public static void postScore(u5927u8c31u8868u6865 bridge, String 回报) {
        u5927u8c31u8868u6865.点谱$lambda$0(bridge, 回报);
    }

    private static final void 点谱$lambda$0(u5927u8c31u8868u6865 bridge, String 回报) {
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        Intrinsics.checkNotNullParameter(回报, "$\u56de\u62a5");
        bridge.on点谱.invoke(回报);
    }

    private static final void 高度$lambda$1(u5927u8c31u8868u6865 bridge, float height) {
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        // height is boxed to Float to fit the generic callback.
        bridge.on高度.invoke(height);
    }

    // Called from JavaScript; handed to the main thread.
    @JavascriptInterface
    public final void 点谱(String 回报) {
        Intrinsics.checkNotNullParameter(回报, "\u56de\u62a5");
        // The null check runs on the calling thread before posting. The runnable then goes
        // PostedStringTask, postScore, 点谱$lambda$0, on点谱.
        this.主线程.post(new PostedStringTask(this, 回报, 0));
    }

    @JavascriptInterface
    public final void 高度(float height) {
        this.主线程.post(() -> u5927u8c31u8868u6865.高度$lambda$1(this, height));
    }
}
