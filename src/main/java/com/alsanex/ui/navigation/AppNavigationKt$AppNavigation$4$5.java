/*
 * Renders the instrument destination each time the NavHost composes this entry. It calls
 * InstrumentScreen with two callbacks bound to the captured NavHostController and a boolean
 * computed from the captured Context. The second callback goes home after popping up to the
 * instrument route.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.InstrumentScreenKt;
import com.alsanex.ui.screens.学生乐器;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$5 extends Lambda implements Function3 {
    final Context $ctx;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$5(Context context, NavHostController navController) {
        super(3);
        this.$ctx = context;
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        // The changed-flags int arrives boxed as a Number and is unboxed before the typed overload
        // runs.
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The third argument is true when 学生乐器.INSTANCE.选过(ctx) returns false. It is not
        // remembered, so it is evaluated again on every recomposition, and both callbacks are also
        // rebuilt each time.
        InstrumentScreenKt.InstrumentScreen(new AppNavigationKt$AppNavigation$4$5$1(this.$navController), new AppNavigationKt$AppNavigation$4$5$2(this.$navController), !学生乐器.INSTANCE.选过(this.$ctx), composer, 0, 0);
    }
}
