/*
 * Back action for the practice plan screen: it pops one entry and, when nothing could be popped,
 * navigates to "home" with HomeNavOptions instead.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavHostController;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PopOrHomeAction extends Lambda implements Function0 {

    final NavHostController navController;

    public PopOrHomeAction(NavHostController navController) {
        super(0);
        this.navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // popBackStack returns false when no entry was popped, and only then does the fallback
        // run.
        if (!navController.popBackStack()) {
            navController.navigate("home", HomeNavOptions.INSTANCE);
        }
    }

}
