package com.alsanex.ui.navigation;

import l6.Unit;

import u4.p0;

import x6.Function0;

import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$20$1 extends Lambda implements Function0 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$20$1(p0 navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * Holds only navController and forwards to its k(). The result of that call is discarded.
     */
    public final void perform() {
        $navController.k();
    }
}
