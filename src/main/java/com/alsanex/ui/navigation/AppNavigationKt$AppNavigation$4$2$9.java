package com.alsanex.ui.navigation;

import l6.Unit;

import u4.p0;

import x6.Function0;

import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$2$9 extends Lambda implements Function0 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$2$9(p0 navController) {
        super(0);
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * The literal "basics" is the whole route. It must match the declared destination name.
     */
    public final void perform() {
        u4.k_2.j($navController, "basics", null, 6);
    }
}
