package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.首次使用方式页Kt;

import j1.Composer;
import j1.e0_2;

import l6.Unit;

import u4.NavBackStackEntry;
import u4.p0;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Route content for the first-use screen. Each call builds a fresh callback from the captured
 * context and controller.
 */
final class AppNavigationKt$AppNavigation$4$1 extends Lambda implements Function3 {
    final Context $ctx;
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$1(Context context, p0 navController) {
        super(3);
        this.$ctx = context;
        this.$navController = navController;
    }

    @Override // x6.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int flags) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads runtime static state; the value is unused.
        e0_2.b runtimeState = e0_2.a_5;
        // The incoming flags are ignored and 0 is passed on.
        首次使用方式页Kt.首次使用方式页(new AppNavigationKt$AppNavigation$4$1$1(this.$ctx, this.$navController), composer, 0);
    }
}
