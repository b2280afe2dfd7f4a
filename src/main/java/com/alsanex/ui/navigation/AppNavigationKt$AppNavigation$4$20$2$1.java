/*
 * Action that passes "login" to the legacy navigation callback instead of using a Compose route.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$20$2$1 extends Lambda implements Function0 {
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$20$2$1(Function1<? super String, Unit> onNavigateToLegacy) {
        super(0);
        $onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
    }

    @Override
    public Object invoke() {
        // perform does the work; this override only returns Unit so the object fits Function0.
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        $onNavigateToLegacy.invoke("login");
    }
}
