package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.家长查看页Kt;

import j1.Composer;
import j1.e0_2;

import l6.Unit;

import u4.NavBackStackEntry;
import u4.p0;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Route content for 家长查看Screen. All three of its callbacks share the one captured controller.
 */
final class AppNavigationKt$AppNavigation$4$10 extends Lambda implements Function3 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$10(p0 navController) {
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
        // New callback objects are allocated on every invocation, so each composition passes fresh
        // instances.
        家长查看页Kt.家长查看Screen(new AppNavigationKt$AppNavigation$4$10$1(this.$navController), new AppNavigationKt$AppNavigation$4$10$2(this.$navController), new AppNavigationKt$AppNavigation$4$10$3(this.$navController), composer, 0, 0);
    }
}
