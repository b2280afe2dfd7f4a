/*
 * Inclusive pop-up-to setting. With setInclusive(true), a popUpTo that uses this builder also
 * removes the target route's own entry, not only the entries above it.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.PopUpToBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$5$2$1$1 extends Lambda implements Function1 {
    /**
     * Captures nothing, so one static instance is shared by every use.
     */
    public static final AppNavigationKt$AppNavigation$4$5$2$1$1 INSTANCE = new AppNavigationKt$AppNavigation$4$5$2$1$1();

    public AppNavigationKt$AppNavigation$4$5$2$1$1() {
        super(1);
    }

    public final void invoke(PopUpToBuilder $this$popUpTo) {
        Intrinsics.checkNotNullParameter($this$popUpTo, "$this$popUpTo");
        $this$popUpTo.setInclusive(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((PopUpToBuilder) builder);
        return Unit.INSTANCE;
    }
}
