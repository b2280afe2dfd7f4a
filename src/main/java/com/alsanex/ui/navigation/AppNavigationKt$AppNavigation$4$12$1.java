package com.alsanex.ui.navigation;

import l6.Unit;

import u4.p0;

import x6.Function0;

import y6.Lambda;

/**
 * Sole callback passed to 节奏跟读Screen; calls k() on the captured controller.
 */
final class AppNavigationKt$AppNavigation$4$12$1 extends Lambda implements Function0 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$12$1(p0 navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // x6.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$navController.k();
    }
}
