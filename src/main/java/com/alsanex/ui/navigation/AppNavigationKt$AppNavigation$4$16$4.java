/*
 * Back callback that pops the top destination from the captured NavHostController. The boolean
 * popBackStack returns, which reports whether anything was popped, is discarded.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$16$4 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$16$4(NavHostController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$navController.popBackStack();
    }
}
