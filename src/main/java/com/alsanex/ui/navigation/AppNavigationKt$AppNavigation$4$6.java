/*
 * Composes the destination that shows 我的上传页 and gives it a back callback that pops the captured
 * NavController. The Function3 shape matches a NavHost content block: the back stack entry, the
 * Composer and a changed-flags int.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.我的上传页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$6 extends Lambda implements Function3 {
    final NavController $navController;

    public AppNavigationKt$AppNavigation$4$6(NavController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object p1, Object p2, Object p3) {
        invoke((NavBackStackEntry) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Neither the entry nor the incoming int is forwarded. The screen always receives a fixed
        // 0 as its flags argument.
        我的上传页Kt.我的上传页(new AppNavigationKt$AppNavigation$4$6$1(this.$navController), composer, 0);
    }
}
