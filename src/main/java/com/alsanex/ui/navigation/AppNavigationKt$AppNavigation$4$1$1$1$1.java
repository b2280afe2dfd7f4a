/*
 * Configures a popUpTo step by marking it inclusive, so the target destination is removed from the
 * back stack together with everything above it. A single shared INSTANCE serves every caller.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import androidx.navigation.PopUpToBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$1$1$1$1 extends Lambda implements Function1 {
    public static final AppNavigationKt$AppNavigation$4$1$1$1$1 INSTANCE = new AppNavigationKt$AppNavigation$4$1$1$1$1();

    public AppNavigationKt$AppNavigation$4$1$1$1$1() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object builder) {
        // The Object overload casts to PopUpToBuilder and delegates, so passing any other type
        // fails with ClassCastException.
        invoke((PopUpToBuilder) builder);
        return Unit.INSTANCE;
    }

    public final void invoke(PopUpToBuilder popUpTo) {
        // A null builder throws here, before setInclusive is reached.
        Intrinsics.checkNotNullParameter(popUpTo, "$this$popUpTo");
        popUpTo.setInclusive(true);
    }
}
