/*
 * An adapter with no arguments that forwards the fixed string "logged_out" to the captured legacy
 * navigation callback. The settings destination remembers it and passes it as its logout action.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$7$2$1 extends Lambda implements Function0 {
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$7$2$1(Function1<? super String, Unit> function1) {
        super(0);
        this.$onNavigateToLegacy = (Function1<String, Unit>) function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        // The argument is a constant, so every call sends the same value whichever button triggers
        // it.
        this.$onNavigateToLegacy.invoke("logged_out");
    }
}
