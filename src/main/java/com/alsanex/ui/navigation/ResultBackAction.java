/*
 * A no-argument callback that pops one back stack entry and ignores whether anything was popped;
 * ScoreEditRoute uses it as the score editor's back action.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavHostController;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ResultBackAction extends Lambda implements Function0 {

    final NavHostController navController;

    public ResultBackAction(NavHostController navController) {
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
