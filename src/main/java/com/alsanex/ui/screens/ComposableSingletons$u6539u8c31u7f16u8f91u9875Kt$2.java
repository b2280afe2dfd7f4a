/*
 * Writes the label "音名" (note name) through TextKt.b unless the composer allows it to skip. It
 * passes 0 where the grace-note label passes a colour and ComposeDimens.sp(16).
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

final class ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$2 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$2 INSTANCE = new ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$2();

    public ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$2() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // With changed=11, 11&11=11, which is not 2, so the label draws and isSkipping() is never
        // called. The composer is asked only when the masked value is 2.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            TextKt.b("音名", null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
