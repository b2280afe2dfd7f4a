/*
 * Composable destination body for the tuner: it ignores the back stack entry's arguments and calls
 * 调音器Screen with a back action bound to the shared navController.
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

final class TunerRoute extends Lambda implements Function3 {

    final NavHostController navController;

    public TunerRoute(NavHostController navController) {
        super(3);
        this.navController = navController;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // The third argument arrives boxed as a Number and is unboxed before the typed overload is
        // called.
        invoke((NavBackStackEntry) obj, (Composer) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        音基入口Kt.调音器Screen(new TunerBackAction(navController), composer, 0);
    }

}
