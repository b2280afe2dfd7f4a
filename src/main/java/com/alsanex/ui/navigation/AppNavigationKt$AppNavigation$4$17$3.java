/*
 * Navigates to the score-edit destination for a 目录 and 曲名 pair, building the route through
 * Routes.INSTANCE.scoreEdit and pushing it on the captured NavHostController.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$17$3 extends Lambda implements Function2 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$17$3(NavHostController navController) {
        super(2);
        $navController = navController;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // The untyped entry point casts both arguments to String, so a caller passing any other
        // type gets a ClassCastException before navigation.
        invoke((String) first, (String) second);
        return Unit.INSTANCE;
    }

    public final void invoke(String 目录, String 曲名) {
        // A null 目录 or 曲名 throws here, so navigate is never reached with a partial route.
        Intrinsics.checkNotNullParameter(目录, "目录");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        $navController.navigate(Routes.INSTANCE.scoreEdit(目录, 曲名));
    }
}
