package com.alsanex.ui.navigation;

import l6.k_2;

import u4.s0_2;

import x6.l_2;

import y6.i_2;
import y6.j_2;

/**
 * Options block passed with "practice" to the controller. It applies the shared popUpTo block
 * above against the "report" route.
 */
final class AppNavigationKt$AppNavigation$4$25$4$1 extends j_2 implements l_2 {
    public static final AppNavigationKt$AppNavigation$4$25$4$1 INSTANCE = new AppNavigationKt$AppNavigation$4$25$4$1();

    public AppNavigationKt$AppNavigation$4$25$4$1() {
        super(1);
    }

    public final void invoke(s0_2 $this$navigate) {
        i_2.f($this$navigate, "$this$navigate");
        $this$navigate.popUpTo("report", AppNavigationKt$AppNavigation$4$25$4$1$1.INSTANCE);
    }

    @Override
    public Object invoke(Object options) {
        invoke((s0_2) options);
        return k_2.a;
    }
}
