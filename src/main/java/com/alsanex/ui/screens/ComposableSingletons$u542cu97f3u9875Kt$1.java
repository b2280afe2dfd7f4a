/*
 * Renders the back icon for one screen. It is a stateless Function2 whose typed invoke passes
 * BackIcon's vector, the description "返回" (back) and the theme primary text colour to IconKt.b,
 * unless the composer lets it skip.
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

final class ComposableSingletons$u542cu97f3u9875Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u542cu97f3u9875Kt$1 INSTANCE = new ComposableSingletons$u542cu97f3u9875Kt$1();

    public ComposableSingletons$u542cu97f3u9875Kt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
