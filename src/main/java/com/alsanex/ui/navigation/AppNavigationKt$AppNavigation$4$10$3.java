package com.alsanex.ui.navigation;

import l6.Unit;

import u4.k_2;
import u4.p0;

import x6.Function0;

import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$10$3 extends Lambda implements Function0 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$10$3(p0 navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // x6.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    /**
     * Builds the plans route with index 1; the other arguments match AppNavigation$4$10$2.
     */
    public final void invoke_2() {
        k_2.j(this.$navController, Routes.INSTANCE.plans(1), null, 6);
    }
}
