package com.alsanex.ui.navigation;

import l6.k_2;

import androidx.navigation.NavHostController;

import x6.a_2;

import y6.j_2;

/**
 * Third callback given to ScoreLibraryScreen. It hands the "upload" route and the controller to
 * u4.k_2.j.
 */
final class AppNavigationKt$AppNavigation$4$3$3 extends j_2 implements a_2 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$3$3(NavHostController $navController) {
        super(0);
        this.$navController = $navController;
    }

    @Override
    public Object invoke() {
        onUpload();
        return k_2.a;
    }

    public final void onUpload() {
        this.$navController.navigate("upload");
    }
}
