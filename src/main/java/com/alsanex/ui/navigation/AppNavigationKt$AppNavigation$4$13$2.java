/*
 * Callback that navigates to "pending" when the captured 是老师 flag is true, and to "my_uploads"
 * otherwise. The flag is fixed when the object is built, so a change of role only takes effect
 * once a new instance is created.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$13$2 extends Lambda implements Function0 {
    final boolean $是老师;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$13$2(boolean 是老师, NavHostController navController) {
        super(0);
        // Both captured values are final, so every invocation of one instance goes to the same
        // route.
        this.$是老师 = 是老师;
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        (this.$是老师 ? this.$navController : this.$navController).navigate(this.$是老师 ? "pending" : "my_uploads");
    }
}
