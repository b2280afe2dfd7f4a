/*
 * Writes "前倚音" (leading grace note) through TextKt.b in the theme primary text colour at
 * ComposeDimens.sp(16). Otherwise it skips to the group end.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import app.render.ComposeDimens;

import com.alsanex.ui.theme.ColorKt;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

final class ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$1 INSTANCE = new ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$1();

    public ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // A call with changed=2 and a skipping composer leaves this label as it was. Any value
        // whose masked bits differ draws it; for example, changed=1 gives 1&11=1.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            // This label passes both a colour and a size, so its int arguments are 3078 and 131058
            // rather than the 6 and 131070 used by the plain labels.
            TextKt.b("前倚音", null, ColorKt.getThemeTextPrimary(), ComposeDimens.sp(16), null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 3078, 0, 131058);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
