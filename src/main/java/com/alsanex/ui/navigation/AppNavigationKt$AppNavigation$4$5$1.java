package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Back callback for the next destination in this graph. It only pops the controller back.
 */
final class AppNavigationKt$AppNavigation$4$5$1 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$5$1(NavHostController $navController) {
        super(0);
        this.$navController = $navController;
    }

    @Override
    public Object invoke() {
        onBack();
        return Unit.INSTANCE;
    }

    public final void onBack() {
        this.$navController.popBackStack();
    }
}
