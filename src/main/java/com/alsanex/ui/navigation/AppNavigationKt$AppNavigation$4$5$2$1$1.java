package com.alsanex.ui.navigation;

import l6.k_2;

import u4.z0_2;

import x6.l_2;

import y6.i_2;
import y6.j_2;

/**
 * Stateless popUpTo block shared as INSTANCE. Each use only sets flag a to true on the builder it
 * receives.
 */
final class AppNavigationKt$AppNavigation$4$5$2$1$1 extends j_2 implements l_2 {
    public static final AppNavigationKt$AppNavigation$4$5$2$1$1 INSTANCE = new AppNavigationKt$AppNavigation$4$5$2$1$1();

    public AppNavigationKt$AppNavigation$4$5$2$1$1() {
        super(1);
    }

    public final void invoke(z0_2 $this$popUpTo) {
        i_2.f($this$popUpTo, "$this$popUpTo");
        $this$popUpTo.setInclusive(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((z0_2) builder);
        return k_2.a;
    }
}
