/*
 * A no-argument callback that navigates to the "rhythmread" route, pushing it on top of the ear
 * training screen that receives it.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavController;
import androidx.navigation.NavHostController;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class EarTrainingRhythmAction extends Lambda implements Function0 {

    final NavHostController navController;

    public EarTrainingRhythmAction(NavHostController navController) {
        super(0);
        this.navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // The route string must match a registered destination, or navigate throws.
        navController.navigate("rhythmread");
    }

}
