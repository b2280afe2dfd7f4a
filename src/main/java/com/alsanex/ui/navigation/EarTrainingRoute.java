/*
 * Composable destination body for the ear training entry screen: each time it composes, it wraps
 * the shared navController in three callbacks (back, rhythm reading and sequence) and passes them
 * to 音基入口Screen.
 */
package com.alsanex.ui.navigation;

import androidx.compose.runtime.Composer;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import com.alsanex.ui.screens.音基入口Kt;


import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EarTrainingRoute extends Lambda implements Function3 {

    final NavHostController navController;

    public EarTrainingRoute(NavHostController navController) {
        super(3);
        this.navController = navController;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Compose passes the Int parameter boxed through the generic interface, so it is unboxed
        // here.
        invoke((NavBackStackEntry) obj, (Composer) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        // New action objects are built on every composition; they hold only the controller, so
        // each one behaves the same.
        音基入口Kt.音基入口Screen(new EarTrainingBackAction(navController), new EarTrainingRhythmAction(navController), new EarTrainingSeqAction(navController), null, null, 0, composer, 0, 56);
    }

}
