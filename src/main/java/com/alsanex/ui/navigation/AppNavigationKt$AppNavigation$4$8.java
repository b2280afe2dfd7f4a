package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.u5f85u8bc4u4ef7u9875Kt;

import j1.Composer;
import j1.e0_2;

import l6.Unit;

import u4.NavBackStackEntry;
import u4.NavController;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$8 extends Lambda implements Function3 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$8(NavController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // x6.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Both callbacks are rebuilt on every invocation. The first calls k() and the second goes to
     * Routes.REPORT. The entry is checked for null but not read.
     */
    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        e0_2.b ignored = e0_2.a_5;
        u5f85u8bc4u4ef7u9875Kt.待评价Screen(new AppNavigationKt$AppNavigation$4$8$1(this.$navController), new AppNavigationKt$AppNavigation$4$8$2(this.$navController), composer, 0, 0);
    }
}
