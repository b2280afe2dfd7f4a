package com.alsanex.ui.navigation;

import l6.Unit;

import u4.k_2;
import u4.p0;

import x6.Function2;

import y6.Intrinsics;
import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$16$2 extends Lambda implements Function2 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$16$2(p0 navController) {
        super(2);
        this.$navController = navController;
    }

    @Override // x6.Function2
    public Object invoke(Object directory, Object title) {
        invoke((String) directory, (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(String 目录, String 曲名2) {
        // A null for either value throws before navigating. Otherwise both go to Routes.scoreEdit
        // to build the route.
        Intrinsics.checkNotNullParameter(目录, "目录");
        Intrinsics.checkNotNullParameter(曲名2, "曲名2");
        k_2.j(this.$navController, Routes.INSTANCE.scoreEdit(目录, 曲名2), null, 6);
    }
}
