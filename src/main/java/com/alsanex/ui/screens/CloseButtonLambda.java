package com.alsanex.ui.screens;

import androidx.compose.material3.m3_2;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x0.RowScope;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Content for a text button. The single shared INSTANCE is what SettingsScreenLambdas wraps, so no
 * per-call state belongs here.
 */
final class CloseButtonLambda extends Lambda implements Function3 {
    public static final CloseButtonLambda INSTANCE = new CloseButtonLambda();

    public CloseButtonLambda() {
        super(3);
    }

    @Override // x6.Function3
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope textButtonScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(textButtonScope, "$this$TextButton");
        // skip when nothing changed
        if ((changed & 81) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        e0_2$b unused = e0_2.a_5;
        m3_2.b("关闭", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
    }
}
