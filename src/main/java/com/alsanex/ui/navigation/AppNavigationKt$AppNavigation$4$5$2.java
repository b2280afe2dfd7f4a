/*
 * A callback taking a String that navigates to Routes.HOME. It applies the options in
 * AppNavigationKt$AppNavigation$4$5$2$1, so the back stack is first popped up to the instrument
 * route.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$5$2 extends Lambda implements Function1 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$5$2(NavController navController) {
        super(1);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object p1) {
        invoke((String) p1);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        // The String is checked for null and then ignored, so every value leads to the same
        // navigation.
        Intrinsics.checkNotNullParameter(it, "it");
        this.$navController.navigate(Routes.HOME, AppNavigationKt$AppNavigation$4$5$2$1.INSTANCE);
    }
}
