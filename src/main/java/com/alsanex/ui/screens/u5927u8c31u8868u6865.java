package com.alsanex.ui.screens;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import l6.k_2;

/**
 * Script-facing bridge. Both callbacks are always run through the given Handler, never on the
 * calling thread.
 */
final class u5927u8c31u8868u6865 {
    private final Handler 主线程;
    private final x6.l_2<String, k_2> on点谱;
    private final x6.l_2<Float, k_2> on高度;

    public u5927u8c31u8868u6865(Handler 主线程, x6.l_2<? super String, k_2> on点谱, x6.l_2<? super Float, k_2> on高度) {
        y6.i_2.f(主线程, "\u4e3b\u7ebf\u7a0b");
        y6.i_2.f(on点谱, "on\u70b9\u8c31");
        y6.i_2.f(on高度, "on\u9ad8\u5ea6");
        this.主线程 = 主线程;
        // These casts only narrow the wildcard types; they are unchecked and add no runtime check.
        this.on点谱 = (x6.l_2<String, k_2>) on点谱;
        this.on高度 = (x6.l_2<Float, k_2>) on高度;
    }

    /**
     * Entry point used by PostedStringTask with kind 0; its signature must stay in step with that
     * call.
     */
    public static void postScore(u5927u8c31u8868u6865 bridge, String 回报) {
        u5927u8c31u8868u6865.点谱$lambda$0(bridge, 回报);
    }

    private static final void 点谱$lambda$0(u5927u8c31u8868u6865 bridge, String 回报) {
        y6.i_2.f(bridge, "this$0");
        y6.i_2.f(回报, "$\u56de\u62a5");
        bridge.on点谱.invoke(回报);
    }

    private static final void 高度$lambda$1(u5927u8c31u8868u6865 bridge, float height) {
        y6.i_2.f(bridge, "this$0");
        bridge.on高度.invoke(height);
    }

    // Called from JavaScript; handed to the main thread.
    @JavascriptInterface
    public final void 点谱(String 回报) {
        y6.i_2.f(回报, "\u56de\u62a5");
        this.主线程.post(new PostedStringTask(this, 回报, 0));
    }

    @JavascriptInterface
    public final void 高度(float height) {
        // Uses a lambda instead of PostedStringTask because the value is a float; height is
        // captured when the call is made.
        this.主线程.post(() -> u5927u8c31u8868u6865.高度$lambda$1(this, height));
    }
}
