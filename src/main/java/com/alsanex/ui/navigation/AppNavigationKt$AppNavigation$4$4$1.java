package com.alsanex.ui.navigation;

import l6.k_2;

import androidx.navigation.NavHostController;

import x6.a_2;

import y6.j_2;

/**
 * Back callback given to PracticeScreen. It only calls k on the controller.
 */
final class AppNavigationKt$AppNavigation$4$4$1 extends j_2 implements a_2 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$4$1(NavHostController $navController) {
        super(0);
        this.$navController = $navController;
    }

    @Override
    public Object invoke() {
        onBack();
        return k_2.a;
    }

    public final void onBack() {
        this.$navController.popBackStack();
    }
}
