/*
 * Callback that takes a file value and a title, rejects nulls, and navigates to the route that
 * Routes.INSTANCE.recognizing builds from them.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$13$3 extends Lambda implements Function2 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$13$3(NavHostController navController) {
        super(2);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object file, Object title) {
        // Both arguments are cast to String, so any other type fails with ClassCastException.
        invoke((String) file, (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(String 件, String 曲名) {
        Intrinsics.checkNotNullParameter(件, "件");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        // Order matters: the first parameter goes to Routes.INSTANCE.recognizing as 件 and the
        // second as 曲名. No options are given, so the upload destination stays on the back stack.
        this.$navController.navigate(Routes.INSTANCE.recognizing(件, 曲名));
    }
}
