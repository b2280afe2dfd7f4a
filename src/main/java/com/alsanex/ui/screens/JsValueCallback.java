/*
 * WebView ValueCallback that forwards each received value, cast to String, to one of two static
 * handlers together with the stored target.
 */
package com.alsanex.ui.screens;

import android.webkit.ValueCallback;

import j1.o3_2;

public final class JsValueCallback
implements ValueCallback {
    public final int kind;
    public final o3_2 target;

    public JsValueCallback(o3_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // kind selects which script result handler receives the value.
    @Override
    public final void onReceiveValue(Object value) {
        int kind = this.kind;
        o3_2 target = this.target;
        // Kind 0 falls through to handleColorBlock$lambda$20, and any other kind goes to
        // handleClearHighlight$lambda$21. A value that is not a String fails the cast in either
        // branch.
        switch (kind) {
            default: {
                u4e94u7ebfu8c31Kt$6.handleClearHighlight$lambda$21(target, (String)value);
                return;
            }
            case 0:
        }
        u4e94u7ebfu8c31Kt$6.handleColorBlock$lambda$20(target, (String)value);
    }
}
