/*
 * Home-screen action that pushes the "tuner" route on the captured NavHostController.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$10 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2$10(NavHostController navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // navigate with a bare route uses default options, so each call adds another entry to the
        // back stack.
        $navController.navigate("tuner");
    }
}
