/*
 * Navigation options for returning to "practice" on a retry: entries down to and including
 * "report" are popped first, so pressing back from the new practice run does not return to the old
 * report.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavOptionsBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PracticeNavOptions extends Lambda implements Function1 {

    public static final PracticeNavOptions INSTANCE = new PracticeNavOptions();

    public PracticeNavOptions() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((NavOptionsBuilder) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(NavOptionsBuilder navigate) {
        Intrinsics.checkNotNullParameter(navigate, "$this$navigate");
        navigate.popUpTo("report", ReportPopUpToInclusive.INSTANCE);
    }

}
