/*
 * The second callback given to 教师首页Screen. It also pops the back stack once, just like
 * AppNavigationKt$AppNavigation$4$9$1.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$9$2 extends Lambda implements Function0 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$9$2(NavController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        // The boolean from popBackStack is discarded.
        this.$navController.popBackStack();
    }
}
