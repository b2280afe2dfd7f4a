package com.alsanex.ui.screens;


import com.alsanex.ui.theme.ColorKt;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.ArrowBackKt;
import com.alsanex.ui.ComposeJava;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

/**
 * Back-arrow icon body shared through INSTANCE. The tint is fetched from the theme on each run, so
 * a theme change shows on the next draw.
 */
final class ComposableSingletons$家长查看页Kt$1 extends Lambda implements Function2 {
    public static final ComposableSingletons$家长查看页Kt$1 INSTANCE = new ComposableSingletons$家长查看页Kt$1();

    public ComposableSingletons$家长查看页Kt$1() {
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
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            ComposeJava.Icon(ArrowBackKt.getArrowBack(Icons.Filled.INSTANCE), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
