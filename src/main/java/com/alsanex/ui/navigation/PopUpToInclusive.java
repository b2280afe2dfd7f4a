/*
 * popUpTo configuration that removes the target entry itself as well, used by HomeNavOptions; it
 * is a stateless shared INSTANCE.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.PopUpToBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PopUpToInclusive extends Lambda implements Function1 {

    public static final PopUpToInclusive INSTANCE = new PopUpToInclusive();

    public final void invoke(PopUpToBuilder popUpTo) {
        Intrinsics.checkNotNullParameter(popUpTo, "$this$popUpTo");
        // With inclusive false, the popUpTo target would stay on the stack below the new
        // destination.
        popUpTo.setInclusive(true);
    }

    public PopUpToInclusive() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((PopUpToBuilder) obj);
        return Unit.INSTANCE;
    }

}
