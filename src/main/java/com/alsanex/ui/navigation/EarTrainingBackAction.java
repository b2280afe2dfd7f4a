/*
 * A no-argument callback that pops the top back stack entry, handed to the ear training screen as
 * its back action.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavHostController;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class EarTrainingBackAction extends Lambda implements Function0 {

    final NavHostController navController;

    public EarTrainingBackAction(NavHostController navController) {
        super(0);
        this.navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // The result of the pop is ignored, unlike PopOrHomeAction, which falls back to home.
        navController.popBackStack();
    }

}
