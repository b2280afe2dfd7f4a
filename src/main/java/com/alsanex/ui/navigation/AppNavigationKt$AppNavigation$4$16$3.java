/*
 * Callback that navigates to the fixed "pending" route on the captured NavHostController. The
 * current destination is left on the back stack because no options are passed.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$16$3 extends Lambda implements Function0 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$16$3(NavHostController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$navController.navigate("pending");
    }
}
