package com.alsanex.ui.navigation;

import l6.Unit;

import u4.NavController;

import x6.Function1;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Callback that takes a string and always sends the controller to Routes.HOME.
 */
final class AppNavigationKt$AppNavigation$4$5$2 extends Lambda implements Function1 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$5$2(NavController navController) {
        super(1);
        this.$navController = navController;
    }

    @Override // x6.Function1
    public Object invoke(Object p1) {
        invoke((String) p1);
        return Unit.INSTANCE;
    }

    /**
     * The string is checked for null but never read, so every value leads to the same HOME call
     * with the same options.
     */
    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.$navController.i(AppNavigationKt$AppNavigation$4$5$2$1.INSTANCE, Routes.HOME);
    }
}
