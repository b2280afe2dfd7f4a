/*
 * Supplies destination content that shows 家长查看Screen and wires three callbacks to the captured
 * NavHostController. One pops the back stack, and the other two navigate to Routes.INSTANCE.plans
 * with 0 and 1 respectively. The NavBackStackEntry is only null-checked, and nothing is read from
 * its arguments.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.家长查看页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$10 extends Lambda implements Function3 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$10(NavHostController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        // Generic entry point: it casts the entry and composer and unboxes flags, then calls the
        // typed overload.
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int flags) {
        // A null entry throws before the screen is called.
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads runtime static state; the value is unused.
        // New callback objects are allocated on every invocation, so each composition passes fresh
        // instances.
        家长查看页Kt.家长查看Screen(new AppNavigationKt$AppNavigation$4$10$1(this.$navController), new AppNavigationKt$AppNavigation$4$10$2(this.$navController), new AppNavigationKt$AppNavigation$4$10$3(this.$navController), composer, 0, 0);
    }
}
