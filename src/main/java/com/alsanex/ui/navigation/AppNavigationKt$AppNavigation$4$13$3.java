package com.alsanex.ui.navigation;

import l6.Unit;

import u4.k_2;
import u4.p0;

import x6.Function2;

import y6.Intrinsics;
import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$13$3 extends Lambda implements Function2 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$13$3(p0 navController) {
        super(2);
        this.$navController = navController;
    }

    @Override // x6.Function2
    public Object invoke(Object file, Object title) {
        invoke((String) file, (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(String 件, String 曲名) {
        // A null for either value throws before navigating. Otherwise both go to
        // Routes.recognizing to build the route.
        Intrinsics.checkNotNullParameter(件, "件");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        k_2.j(this.$navController, Routes.INSTANCE.recognizing(件, 曲名), null, 6);
    }
}
