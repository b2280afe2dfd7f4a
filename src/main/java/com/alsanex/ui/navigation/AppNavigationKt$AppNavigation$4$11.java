package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.序列练习页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Route content for 序列练习Screen. The entry is checked for null, but its arguments are never read.
 */
final class AppNavigationKt$AppNavigation$4$11 extends Lambda implements Function3 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$11(NavHostController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int flags) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads runtime static state; the value is unused.
        // Flags are ignored and 0 is passed on; a fresh callback is built on each call.
        序列练习页Kt.序列练习Screen(new AppNavigationKt$AppNavigation$4$11$1(this.$navController), composer, 0);
    }
}
