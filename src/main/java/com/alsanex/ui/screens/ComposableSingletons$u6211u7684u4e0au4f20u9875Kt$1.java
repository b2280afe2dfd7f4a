/*
 * Writes the title "我的上传" (my uploads) in the theme primary text colour by passing it to TextKt.b
 * with the composer and fixed trailing values. When it may skip, it jumps to the group end
 * instead.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

final class ComposableSingletons$我的上传页Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$我的上传页Kt$1 INSTANCE = new ComposableSingletons$我的上传页Kt$1();

    public ComposableSingletons$我的上传页Kt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // With changed=6, 6&11=2, so this title is skipped whenever the composer reports skipping.
        // With changed=4, 4&11=0, so it always draws.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            TextKt.b("我的上传", null, ColorKt.getThemeTextPrimary(), 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
