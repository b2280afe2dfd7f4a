/*
 * Navigation options for the step action on the report screen. popUpTo("report") with the
 * inclusive builder clears the back stack down through the report, so back from the new practice
 * run skips the finished report.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.NavOptionsBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$25$4$1 extends Lambda implements Function1 {
    public static final AppNavigationKt$AppNavigation$4$25$4$1 INSTANCE = new AppNavigationKt$AppNavigation$4$25$4$1();

    public AppNavigationKt$AppNavigation$4$25$4$1() {
        super(1);
    }

    public final void invoke(NavOptionsBuilder $this$navigate) {
        Intrinsics.checkNotNullParameter($this$navigate, "$this$navigate");
        $this$navigate.popUpTo("report", AppNavigationKt$AppNavigation$4$25$4$1$1.INSTANCE);
    }

    @Override
    public Object invoke(Object options) {
        invoke((NavOptionsBuilder) options);
        return Unit.INSTANCE;
    }
}
