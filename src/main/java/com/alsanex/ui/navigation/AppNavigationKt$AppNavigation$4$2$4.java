/*
 * Home-screen action that pushes the "scores" route on the captured NavHostController.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$4 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2$4(NavHostController navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Uses default navigation options, so every call pushes a fresh scores entry.
        $navController.navigate("scores");
    }
}
