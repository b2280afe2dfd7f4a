/*
 * popUpTo configuration used by PracticeNavOptions: setting inclusive removes the "report" entry
 * itself along with everything above it, instead of leaving it under the new practice destination.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.PopUpToBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ReportPopUpToInclusive extends Lambda implements Function1 {

    /**
     * Stateless, so one shared instance is enough.
     */
    public static final ReportPopUpToInclusive INSTANCE = new ReportPopUpToInclusive();

    public final void invoke(PopUpToBuilder popUpTo) {
        Intrinsics.checkNotNullParameter(popUpTo, "$this$popUpTo");
        popUpTo.setInclusive(true);
    }

    public ReportPopUpToInclusive() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((PopUpToBuilder) obj);
        return Unit.INSTANCE;
    }

}
