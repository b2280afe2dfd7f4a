/*
 * Home-screen action that asks the legacy navigation callback to open the "five_stages" target.
 * The home destination keeps it in a remembered slot so its identity is stable.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$1$1 extends Lambda implements Function0 {
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$2$1$1(Function1<? super String, Unit> onNavigateToLegacy) {
        super(0);
        $onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
    }

    @Override
    public Object invoke() {
        // Runs the action and returns Unit to satisfy the Function0 contract.
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        $onNavigateToLegacy.invoke("five_stages");
    }
}
