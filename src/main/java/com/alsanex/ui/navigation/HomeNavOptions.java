package com.alsanex.ui.navigation;

import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.PopUpToBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Navigation options applied when PopOrHomeAction falls back to "home".
 */
final class HomeNavOptions extends Lambda implements Function1 {

    public static final HomeNavOptions INSTANCE = new HomeNavOptions();

    public final void invoke(NavOptionsBuilder navigate) {
        Intrinsics.checkNotNullParameter(navigate, "$this$navigate");
        Function1 builder = PopUpToInclusive.INSTANCE;
        Intrinsics.checkNotNullParameter(builder, "popUpToBuilder");
        // pop up to destination id 0, with the options from the builder
        navigate.popUpToId = 0;
        // inclusive is reset first, so only the value produced by the builder below takes effect.
        navigate.inclusive = false;
        PopUpToBuilder popUpToBuilder = new PopUpToBuilder();
        builder.invoke(popUpToBuilder);
        // This copies back what PopUpToInclusive set: inclusive becomes true, and saveState keeps
        // the builder's default.
        navigate.inclusive = popUpToBuilder.inclusive;
        navigate.saveState = popUpToBuilder.saveState;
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
