/*
 * Renders one navigation destination: for each back stack entry it shows 待确认列表Screen and hands it
 * three callbacks. The back action and the score-edit action are built fresh on every composition
 * from the captured NavHostController. The login action is remembered in a composer slot keyed on
 * onNavigateToLegacy, so the screen sees the same instance across recompositions until that
 * callback changes.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.待确认列表页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$17 extends Lambda implements Function3 {
    final Function1<String, Unit> $onNavigateToLegacy;
    final int $$dirty1;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$17(Function1<? super String, Unit> onNavigateToLegacy, int dirty1,
            NavHostController navController) {
        super(3);
        $onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
        $$dirty1 = dirty1;
        $navController = navController;
    }

    @Override
    public Object invoke(Object entry, Object composer, Object changed) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        AppNavigationKt$AppNavigation$4$17$1 onBack = new AppNavigationKt$AppNavigation$4$17$1($navController);
        Function1<String, Unit> onNavigateToLegacy = $onNavigateToLegacy;
        // remember(onNavigateToLegacy) { ... }
        composer.startReplaceableGroup(1157296644);
        // changed() compares onNavigateToLegacy with the value this slot recorded last time and
        // stores the new one, so the call must run on every composition to keep the slot in step.
        boolean keyChanged = composer.changed(onNavigateToLegacy);
        Object onLogin = composer.rememberedValue();
        // Empty marks a slot never written, so on the first composition the lambda is built even
        // when the key did not change.
        if (keyChanged || onLogin == Composer.Companion.getEmpty()) {
            onLogin = new AppNavigationKt$AppNavigation$4$17$2$1(onNavigateToLegacy);
            composer.updateRememberedValue(onLogin);
        }
        // Closes the group opened above; an unpaired start or end shifts every later slot and
        // returns the wrong remembered values.
        composer.endReplaceableGroup();
        // Only onLogin keeps its identity between compositions; the other two callbacks are new
        // objects each time this destination composes.
        待确认列表页Kt.待确认列表Screen(onBack, (Function0) onLogin,
                new AppNavigationKt$AppNavigation$4$17$3($navController), composer, 0, 0);
    }
}
