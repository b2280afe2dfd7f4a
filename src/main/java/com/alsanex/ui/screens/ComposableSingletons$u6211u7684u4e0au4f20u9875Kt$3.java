/*
 * Row content lambda whose receiver is named $this$TextButton. It is a Function3 taking a RowScope
 * receiver, the composer and the changed flags, and it writes "刷新" (refresh) via TextKt.b unless
 * the composer may skip.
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

final class ComposableSingletons$我的上传页Kt$3 extends BaseLambda implements Function3 {
    public static final ComposableSingletons$我的上传页Kt$3 INSTANCE = new ComposableSingletons$我的上传页Kt$3();

    public ComposableSingletons$我的上传页Kt$3() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope $this$TextButton, Composer composer, int changed) {
        // The receiver is checked for null before the skip test, so even a call that could be
        // skipped needs a non-null RowScope.
        Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
        // The mask and target differ from those of the two-argument lambdas. changed=16 gives
        // 16&81=16 and may skip, while changed=17 gives 17&81=17 and draws.
        if ((changed & 81) != 16 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            TextKt.b("刷新", null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
