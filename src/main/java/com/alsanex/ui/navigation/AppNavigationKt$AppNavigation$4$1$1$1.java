/*
 * Supplies navigation options that pop the back stack up to the "mode_pick" route. It reuses the
 * shared inclusive popUpTo configuration, so the "mode_pick" entry is removed as well as the
 * entries above it. As a result, back navigation from the new destination cannot return to it.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavOptionsBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$1$1$1 extends Lambda implements Function1 {
    public static final AppNavigationKt$AppNavigation$4$1$1$1 INSTANCE = new AppNavigationKt$AppNavigation$4$1$1$1();

    public AppNavigationKt$AppNavigation$4$1$1$1() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object builder) {
        // The builder is cast and the call delegated; a non-NavOptionsBuilder argument fails with
        // ClassCastException.
        invoke((NavOptionsBuilder) builder);
        return Unit.INSTANCE;
    }

    public final void invoke(NavOptionsBuilder navigate) {
        // A null receiver throws before any options are applied.
        Intrinsics.checkNotNullParameter(navigate, "$this$navigate");
        // Pop up to the mode picker route.
        navigate.popUpTo("mode_pick", AppNavigationKt$AppNavigation$4$1$1$1$1.INSTANCE);
    }
}
