/*
 * Row content for a button whose receiver is named $this$TextButton. It is a Function3 that checks
 * the RowScope receiver for null and then writes "建班" (create class) via TextKt.b, unless the
 * composer may skip.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import layout.RowScope;

import functions.Function3;

import internal.Intrinsics;
import internal.BaseLambda;

final class ComposableSingletons$u6559u5e08u73edu52a1u9875Kt$10 extends BaseLambda implements Function3 {
    public static final ComposableSingletons$u6559u5e08u73edu52a1u9875Kt$10 INSTANCE = new ComposableSingletons$u6559u5e08u73edu52a1u9875Kt$10();

    public ComposableSingletons$u6559u5e08u73edu52a1u9875Kt$10() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope $this$TextButton, Composer composer, int changed) {
        // This check runs first, so a null receiver fails even when the call would otherwise be
        // skipped.
        Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
        // With changed=16, 16&81=16, so the choice falls to isSkipping(). With changed=80,
        // 80&81=80, so the label is drawn.
        if ((changed & 81) != 16 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            TextKt.b("建班", null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
