package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.序列练习页Kt;

import j1.Composer;
import j1.e0_2;

import l6.Unit;

import u4.NavBackStackEntry;
import u4.p0;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Route content for 序列练习Screen. The entry is checked for null, but its arguments are never read.
 */
final class AppNavigationKt$AppNavigation$4$11 extends Lambda implements Function3 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$11(p0 navController) {
        super(3);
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
        // Flags are ignored and 0 is passed on; a fresh callback is built on each call.
        序列练习页Kt.序列练习Screen(new AppNavigationKt$AppNavigation$4$11$1(this.$navController), composer, 0);
    }
}
