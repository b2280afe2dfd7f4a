package com.alsanex.ui.navigation;

import l6.Unit;

import u4.NavController;

import x6.Function0;

import y6.Lambda;

/**
 * Back callback for settings. Every invocation calls k() on the captured controller.
 */
final class AppNavigationKt$AppNavigation$4$7$1 extends Lambda implements Function0 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$7$1(NavController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // x6.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        this.$navController.k();
    }
}
