/*
 * The back action for the settings destination, which pops the captured NavController's back stack
 * once.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$7$1 extends Lambda implements Function0 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$7$1(NavController navController) {
        super(0);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        // A fresh instance is built on every composition of the settings entry, so it is never the
        // same object across recompositions.
        this.$navController.popBackStack();
    }
}
