package com.alsanex.ui.navigation;

import l6.Unit;

import u4.NavController;
import u4.k_2;

import x6.Function0;

import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$7$4 extends Lambda implements Function0 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$7$4(NavController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // x6.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    /**
     * Calls k_2.j with the fixed Routes.BASICS, a null third argument and 6, so no route text
     * needs encoding.
     */
    public final void invokeAction() {
        k_2.j(this.$navController, Routes.BASICS, null, 6);
    }
}
