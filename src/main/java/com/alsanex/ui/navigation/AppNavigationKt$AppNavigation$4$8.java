/*
 * Composes the 待评价 destination by calling 待评价Screen with two NavController callbacks: one pops
 * back and one opens the report route. Both callbacks are rebuilt on every composition, and the
 * screen is given fixed zero flags.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.待评价页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$8 extends Lambda implements Function3 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$8(NavController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The back callback comes first and the report callback second. The screen takes them by
        // position, so their order is fixed.
        待评价页Kt.待评价Screen(new AppNavigationKt$AppNavigation$4$8$1(this.$navController), new AppNavigationKt$AppNavigation$4$8$2(this.$navController), composer, 0, 0);
    }
}
