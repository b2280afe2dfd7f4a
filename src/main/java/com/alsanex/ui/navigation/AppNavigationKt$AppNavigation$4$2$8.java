package com.alsanex.ui.navigation;

import l6.Unit;

import u4.p0;

import x6.Function0;

import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$2$8 extends Lambda implements Function0 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$2$8(p0 navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * HomeScreen wires this as the homework entry with argument 1. The my-plans entry passes 0.
     */
    public final void perform() {
        u4.k_2.j($navController, Routes.INSTANCE.plans(1), null, 6);
    }
}
