/*
 * Opens the route Routes.MYUPLOADS ("my_uploads") from settings by pushing a new entry.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$7$8 extends Lambda implements Function0 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$7$8(NavController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        // No NavOptions are passed, so each call adds another entry on top of the current back
        // stack.
        this.$navController.navigate(Routes.MYUPLOADS);
    }
}
