package com.alsanex.ui.navigation;

import l6.Unit;

import u4.k_2;
import u4.p0;

import x6.Function0;

import y6.Lambda;

/**
 * The role flag is fixed at construction, so the target follows the role read during that
 * composition.
 */
final class AppNavigationKt$AppNavigation$4$13$2 extends Lambda implements Function0 {
    final boolean $是老师;
    final p0 $navController;

    public AppNavigationKt$AppNavigation$4$13$2(boolean 是老师, p0 navController) {
        super(0);
        this.$是老师 = 是老师;
        this.$navController = navController;
    }

    @Override // x6.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // Teachers go to "pending"; everyone else goes to "my_uploads".
        k_2.j(this.$是老师 ? this.$navController : this.$navController, this.$是老师 ? "pending" : "my_uploads", null, 6);
    }
}
