/*
 * Callback that navigates to the route string built by Routes.INSTANCE.plans(0), using the
 * NavHostController captured at construction.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$10$2 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$10$2(NavHostController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // No options are passed, so the current destination stays on the back stack beneath the
        // plans route.
        this.$navController.navigate(Routes.INSTANCE.plans(0));
    }
}
