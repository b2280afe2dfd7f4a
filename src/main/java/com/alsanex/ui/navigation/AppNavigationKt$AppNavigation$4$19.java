/*
 * Declares a navigation argument of string type; like the other argument builders here it holds no
 * state and is shared through INSTANCE.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavArgumentBuilder;
import androidx.navigation.NavType;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$19 extends Lambda implements Function1 {
    /**
     * One static instance is enough because invoke only mutates the builder it is given.
     */
    public static final AppNavigationKt$AppNavigation$4$19 INSTANCE = new AppNavigationKt$AppNavigation$4$19();

    public AppNavigationKt$AppNavigation$4$19() {
        super(1);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((NavArgumentBuilder) builder);
        return Unit.INSTANCE;
    }

    public final void invoke(NavArgumentBuilder $this$navArgument) {
        Intrinsics.checkNotNullParameter($this$navArgument, "$this$navArgument");
        // Setting StringType means the destination reads this argument back as a String without
        // parsing.
        $this$navArgument.setType(NavType.StringType);
    }
}
