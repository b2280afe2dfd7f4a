/*
 * Shared Function2 that draws the back icon by calling IconKt.b with the "返回" (back) description
 * and the theme primary text colour, or calls skipToGroupEnd when it may skip.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import icons.BackIcon;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

final class ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1 INSTANCE = new ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1();

    public ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1() {
        // Arity 2 matches the two-argument invoke bridge below.
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // It skips only when changed&11 equals 2 and composer.isSkipping() is true. For changed=3,
        // 3&11=3, so it draws.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
