/*
 * Back action that pops the top entry off the captured NavHostController's back stack.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$20$1 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$20$1(NavHostController navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // The boolean popBackStack returns is discarded, so a pop on an empty stack passes
        // silently.
        $navController.popBackStack();
    }
}
