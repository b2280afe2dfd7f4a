/*
 * Supplies the content for a navigation destination by calling 首次使用方式页. It passes a callback that
 * stores the two chosen values and moves to "home". The back stack entry is only null-checked and
 * its arguments are never read. A new callback object wrapping the captured Context and
 * NavHostController is built on each invocation.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.首次使用方式页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$1 extends Lambda implements Function3 {
    final Context $ctx;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$1(Context context, NavHostController navController) {
        super(3);
        this.$ctx = context;
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        // The flags Number is unboxed to int; a third argument that is not a Number fails the
        // cast.
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int flags) {
        // A null back stack entry throws before the screen is composed.
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads runtime static state; the value is unused.
        // The incoming flags are ignored and 0 is passed on.
        首次使用方式页Kt.首次使用方式页(new AppNavigationKt$AppNavigation$4$1$1(this.$ctx, this.$navController), composer, 0);
    }
}
