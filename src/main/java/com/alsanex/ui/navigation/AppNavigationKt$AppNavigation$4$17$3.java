package com.alsanex.ui.navigation;

import l6.Unit;

import u4.p0;

import x6.Function2;

import y6.Intrinsics;
import y6.Lambda;

final class AppNavigationKt$AppNavigation$4$17$3 extends Lambda implements Function2 {
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$17$3(p0 navController) {
        super(2);
        $navController = navController;
    }

    @Override
    public Object invoke(Object first, Object second) {
        invoke((String) first, (String) second);
        return Unit.INSTANCE;
    }

    /**
     * Opens the score-edit route for one piece. Both strings must be non-null, and 目录 goes before
     * 曲名, the same order Routes.scoreEdit takes them.
     */
    public final void invoke(String 目录, String 曲名) {
        Intrinsics.checkNotNullParameter(目录, "目录");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        u4.k_2.j($navController, Routes.INSTANCE.scoreEdit(目录, 曲名), null, 6);
    }
}
