/*
 * Callback that forwards the fixed string "login" to the captured onNavigateToLegacy function.
 * That function alone decides what happens with the route.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$17$2$1 extends Lambda implements Function0 {
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$17$2$1(Function1<? super String, Unit> onNavigateToLegacy) {
        super(0);
        // The cast narrows the ? super String type to Function1<String, Unit>; it is unchecked at
        // runtime, and only the String "login" is ever passed.
        this.$onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$onNavigateToLegacy.invoke("login");
    }
}
