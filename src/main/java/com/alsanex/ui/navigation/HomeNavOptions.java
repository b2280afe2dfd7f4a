/*
 * Options block applied only by PopOrHomeAction's fallback navigate to "home"; it hands the
 * inclusive setting to the shared PopUpToInclusive instance.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavOptionsBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HomeNavOptions extends Lambda implements Function1 {

    public static final HomeNavOptions INSTANCE = new HomeNavOptions();

    public final void invoke(NavOptionsBuilder navigate) {
        // The builder is the receiver of a Kotlin lambda, hence the "$this$navigate" label in the
        // null check.
        Intrinsics.checkNotNullParameter(navigate, "$this$navigate");
        // pop up to destination id 0, inclusive (PopUpToInclusive)
        navigate.popUpTo(0, PopUpToInclusive.INSTANCE);
    }

    public HomeNavOptions() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((NavOptionsBuilder) obj);
        return Unit.INSTANCE;
    }

}
