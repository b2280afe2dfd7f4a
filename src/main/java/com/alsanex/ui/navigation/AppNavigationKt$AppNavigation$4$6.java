package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.u6211u7684u4e0au4f20u9875Kt;

import j1.Composer;
import j1.e0_2;

import l6.Unit;

import u4.NavBackStackEntry;
import u4.NavController;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

/**
 * Destination content that renders 我的上传页, wiring its back action to the shared controller.
 */
final class AppNavigationKt$AppNavigation$4$6 extends Lambda implements Function3 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$6(NavController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // x6.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The back lambda is not remembered, so each run of this content passes a fresh instance. The
     * entry is checked for null but not read.
     */
    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        e0_2.b ignored = e0_2.a_5;
        u6211u7684u4e0au4f20u9875Kt.我的上传页(new AppNavigationKt$AppNavigation$4$6$1(this.$navController), composer, 0);
    }
}
