/*
 * Callback that receives a directory string and a title, rejects nulls, and navigates to the route
 * that Routes.INSTANCE.scoreEdit builds from them.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$16$2 extends Lambda implements Function2 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$16$2(NavHostController navController) {
        super(2);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object directory, Object title) {
        // Both arguments are cast to String, so any other type fails with ClassCastException.
        invoke((String) directory, (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(String 目录, String 曲名2) {
        Intrinsics.checkNotNullParameter(目录, "目录");
        Intrinsics.checkNotNullParameter(曲名2, "曲名2");
        // No pop options are passed, so the current destination stays on the back stack and going
        // back returns to it.
        this.$navController.navigate(Routes.INSTANCE.scoreEdit(目录, 曲名2));
    }
}
