/*
 * Home-screen homework-plans action that navigates to the route Routes.INSTANCE.plans builds for
 * index 1.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$8 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2$8(NavHostController navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Passing 1 rather than 0 is the only difference from the my-plans action.
        $navController.navigate(Routes.INSTANCE.plans(1));
    }
}
