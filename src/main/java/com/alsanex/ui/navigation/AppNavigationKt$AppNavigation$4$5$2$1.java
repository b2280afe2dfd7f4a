/*
 * Configures a navigation request so that the back stack is popped up to the destination with
 * route "instrument" before the new destination is pushed. One shared INSTANCE is enough because
 * the lambda captures nothing.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavOptionsBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$5$2$1 extends Lambda implements Function1 {
    public static final AppNavigationKt$AppNavigation$4$5$2$1 INSTANCE = new AppNavigationKt$AppNavigation$4$5$2$1();

    public AppNavigationKt$AppNavigation$4$5$2$1() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        invoke((NavOptionsBuilder) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(NavOptionsBuilder $this$navigate) {
        Intrinsics.checkNotNullParameter($this$navigate, "$this$navigate");
        // The literal matches Routes.INSTRUMENT. The second argument is a further options lambda
        // that popUpTo applies to this pop.
        $this$navigate.popUpTo("instrument", AppNavigationKt$AppNavigation$4$5$2$1$1.INSTANCE);
    }
}
