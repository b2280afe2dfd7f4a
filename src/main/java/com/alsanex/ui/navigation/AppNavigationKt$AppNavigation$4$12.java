package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.节奏跟读页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Route content for 节奏跟读Screen. The entry is checked for null, but its arguments are never read.
 */
final class AppNavigationKt$AppNavigation$4$12 extends Lambda implements Function3 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$12(NavHostController navController) {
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
        节奏跟读页Kt.节奏跟读Screen(new AppNavigationKt$AppNavigation$4$12$1(this.$navController), composer, 0);
    }
}
