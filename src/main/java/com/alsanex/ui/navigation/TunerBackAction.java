/*
 * A no-argument callback that pops one back stack entry for the tuner screen; the result is
 * ignored, so there is no fallback route when nothing can be popped.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavHostController;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class TunerBackAction extends Lambda implements Function0 {

    final NavHostController navController;

    public TunerBackAction(NavHostController navController) {
        super(0);
        this.navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        navController.popBackStack();
    }

}
