/*
 * Composes the teacher destination by calling 教师首页Screen with three callbacks. The first two pop
 * the NavController's back stack. The third logs out through UserManager and then hands
 * "logged_out" to the legacy navigation function.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.教师首页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$9 extends Lambda implements Function3 {
    final NavController $navController;
    final Context $ctx;
    /**
     * The legacy navigation function, used only by the logout callback built in invoke.
     */
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$9(NavController navController, Context context, Function1<? super String, Unit> function1) {
        super(3);
        this.$navController = navController;
        this.$ctx = context;
        this.$onNavigateToLegacy = (Function1<String, Unit>) function1;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        // The changed-flags int arrives boxed as a Number and is unboxed before the typed overload
        // runs.
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        // All three callbacks are rebuilt on every composition and none is remembered. The Context
        // and legacy function are passed to the logout callback only, and the screen receives
        // fixed zero flags.
        教师首页Kt.教师首页Screen(new AppNavigationKt$AppNavigation$4$9$1(this.$navController), new AppNavigationKt$AppNavigation$4$9$2(this.$navController), new AppNavigationKt$AppNavigation$4$9$3(this.$ctx, this.$onNavigateToLegacy), composer, 0, 0);
    }
}
