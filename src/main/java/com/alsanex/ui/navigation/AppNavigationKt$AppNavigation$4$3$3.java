/*
 * Upload callback for the score library destination. It navigates the shared controller to
 * "upload" without pop-up options, so the library stays below it on the back stack.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$3$3 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$3$3(NavHostController $navController) {
        super(0);
        this.$navController = $navController;
    }

    @Override
    public Object invoke() {
        onUpload();
        return Unit.INSTANCE;
    }

    public final void onUpload() {
        this.$navController.navigate("upload");
    }
}
