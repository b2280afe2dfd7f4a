package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import icons.BackIcon;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

/**
 * Back-arrow icon body shared through INSTANCE. The tint is fetched from the theme on each run, so
 * a theme change shows on the next draw.
 */
final class ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt$1 INSTANCE = new ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt$1();

    public ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // Skips only when changed & 11 equals 2 and the composer is skipping. For example, changed
        // = 6 gives 2 and may skip.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
