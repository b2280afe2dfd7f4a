/*
 * Declares a navigation argument as NavType.StringType, with the same configuration as
 * AppNavigationKt$AppNavigation$4$14 but held in its own shared INSTANCE. Nothing else, such as
 * nullability or a default, is set.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavArgumentBuilder;
import androidx.navigation.NavType;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$15 extends Lambda implements Function1 {
    public static final AppNavigationKt$AppNavigation$4$15 INSTANCE = new AppNavigationKt$AppNavigation$4$15();

    public AppNavigationKt$AppNavigation$4$15() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object builder) {
        // The builder is cast and the call delegated; a non-NavArgumentBuilder argument fails with
        // ClassCastException.
        invoke((NavArgumentBuilder) builder);
        return Unit.INSTANCE;
    }

    public final void invoke(NavArgumentBuilder navArgument) {
        // A null builder throws before any type is set.
        Intrinsics.checkNotNullParameter(navArgument, "$this$navArgument");
        // Configures this navigation argument.
        navArgument.setType(NavType.StringType);
    }
}
