package com.alsanex.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument callback taking a String. The argument goes only to Intrinsics.checkNotNullParameter; nothing else happens.
 */
final class HomeScreenKt$HomeScreen$13
extends Lambda implements Function1 {
    public static final HomeScreenKt$HomeScreen$13 INSTANCE = new HomeScreenKt$HomeScreen$13();

    public HomeScreenKt$HomeScreen$13() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((String)value);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
