/*
 * Composes the settings destination by building eight callbacks and handing them to SettingsScreen
 * in a fixed order. The five callbacks that use the NavController are created fresh on each
 * composition. The three that wrap the legacy navigation function are kept in the Composer's slot
 * table across recompositions. Each remembered lambda sits in its own replaceable group, and
 * rememberedValue reads slots by position, so the three groups must stay in this order.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.SettingsScreenKt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$7 extends Lambda implements Function3 {
    /**
     * The legacy navigation function. It receives "logged_out" or "login" from the three
     * remembered adapters.
     */
    final Function1<String, Unit> $onNavigateToLegacy;
    final NavController $navController;
    final int $$dirty1;

    public AppNavigationKt$AppNavigation$4$7(Function1<? super String, Unit> function1, int i, NavController navController) {
        super(3);
        this.$onNavigateToLegacy = (Function1<String, Unit>) function1;
        this.$$dirty1 = i;
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        AppNavigationKt$AppNavigation$4$7$1 onBack = new AppNavigationKt$AppNavigation$4$7$1(this.$navController);
        // Each legacy callback is remembered and recreated only when the navigation callback changes
        Function1<String, Unit> navigateToLegacy = this.$onNavigateToLegacy;
        // Each startReplaceableGroup must be paired with the endReplaceableGroup below it. A
        // return or throw between them would leave the group unbalanced.
        composer.startReplaceableGroup(1157296644);
        // changed() compares navigateToLegacy with the value recorded on the previous pass and
        // records the new one for the next pass.
        boolean legacyChanged = composer.changed(navigateToLegacy);
        Object logoutAction = composer.rememberedValue();
        Object empty = Composer.Companion.getEmpty();
        // A new lambda is built and stored when the callback changed or the slot holds the
        // Composer.Companion.getEmpty() object. Otherwise the stored instance is reused.
        if (legacyChanged || logoutAction == empty) {
            logoutAction = new AppNavigationKt$AppNavigation$4$7$2$1(navigateToLegacy);
            composer.updateRememberedValue(logoutAction);
        }
        composer.endReplaceableGroup();
        // The cast holds because this group only ever stores an
        // AppNavigationKt$AppNavigation$4$7$2$1.
        Function0 onLogout = (Function0) logoutAction;
        AppNavigationKt$AppNavigation$4$7$3 onInstrument = new AppNavigationKt$AppNavigation$4$7$3(this.$navController);
        AppNavigationKt$AppNavigation$4$7$4 onBasics = new AppNavigationKt$AppNavigation$4$7$4(this.$navController);
        Function1<String, Unit> navigateToLegacyForLogin = this.$onNavigateToLegacy;
        composer.startReplaceableGroup(1157296644);
        // Example: on the first pass loginAction equals empty, so a new adapter is built and
        // stored. On a later pass with the same function instance, loginChanged is false and the
        // stored adapter is reused.
        boolean loginChanged = composer.changed(navigateToLegacyForLogin);
        Object loginAction = composer.rememberedValue();
        if (loginChanged || loginAction == empty) {
            loginAction = new AppNavigationKt$AppNavigation$4$7$5$1(navigateToLegacyForLogin);
            composer.updateRememberedValue(loginAction);
        }
        composer.endReplaceableGroup();
        Function0 onLogin = (Function0) loginAction;
        Function1<String, Unit> navigateToLegacyForLoggedOut = this.$onNavigateToLegacy;
        composer.startReplaceableGroup(1157296644);
        // Same pattern for the logged-out action. It is a separate slot from the logout adapter,
        // even though both send "logged_out".
        boolean loggedOutChanged = composer.changed(navigateToLegacyForLoggedOut);
        Object loggedOutAction = composer.rememberedValue();
        if (loggedOutChanged || loggedOutAction == empty) {
            loggedOutAction = new AppNavigationKt$AppNavigation$4$7$6$1(navigateToLegacyForLoggedOut);
            composer.updateRememberedValue(loggedOutAction);
        }
        composer.endReplaceableGroup();
        // SettingsScreen takes back, logout, instrument, basics, login, logged-out, parent view
        // and my uploads by position. Swapping two Function0 values would still compile but would
        // wire the wrong action. The two trailing zeros are passed as flag ints.
        SettingsScreenKt.SettingsScreen(onBack, onLogout, onInstrument, onBasics, onLogin, (Function0) loggedOutAction, new AppNavigationKt$AppNavigation$4$7$7(this.$navController), new AppNavigationKt$AppNavigation$4$7$8(this.$navController), composer, 0, 0);
    }
}
