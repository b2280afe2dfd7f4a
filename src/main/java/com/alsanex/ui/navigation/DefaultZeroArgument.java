/*
 * Configures a navigation argument as a string-typed value that falls back to "0" when the route
 * leaves it out; the single shared INSTANCE is passed wherever an argument needs that default.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavArgumentBuilder;
import androidx.navigation.NavType;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DefaultZeroArgument extends Lambda implements Function1 {

    /**
     * Holds no state, so one instance serves every caller.
     */
    public static final DefaultZeroArgument INSTANCE = new DefaultZeroArgument();

    public final void invoke(NavArgumentBuilder navArgumentBuilder) {
        Intrinsics.checkNotNullParameter(navArgumentBuilder, "$this$navArgument");
        navArgumentBuilder.setType(NavType.StringType);
        navArgumentBuilder.setDefaultValue("0");
    }

    public DefaultZeroArgument() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((NavArgumentBuilder) obj);
        return Unit.INSTANCE;
    }

}
