/*
 * Home-screen action that opens the "teacher_home" route through the captured NavHostController.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$11 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2$11(NavHostController navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Each call pushes a new back stack entry with default navigation options.
        $navController.navigate("teacher_home");
    }
}
