/*
 * Supplies destination content for the recognizing route. It reads the string arguments "件" and
 * "曲名" from the back stack entry and passes them to 识别中Screen. Four callbacks on the captured
 * NavHostController go along: two pop the back stack, one navigates to the scoreEdit route and one
 * to "pending".
 */
package com.alsanex.ui.navigation;

import android.os.BaseBundle;

import com.alsanex.ui.screens.识别中页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$16 extends Lambda implements Function3 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$16(NavHostController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry 参, Composer composer, int flags) {
        String string;
        String string2;
        Intrinsics.checkNotNullParameter(参, "参");
        // Reads runtime static state; the value is unused.
        BaseBundle arguments = 参.getArguments();
        // A missing arguments bundle and a missing key both fall back to the empty string, so the
        // screen always gets a non-null value. For example, if getArguments returns null, string
        // becomes "".
        if (arguments == null || (string = arguments.getString("件")) == null) {
            string = "";
        }
        BaseBundle arguments2 = 参.getArguments();
        // The title is read independently of the file value, so one can be present while the other
        // is "".
        if (arguments2 == null || (string2 = arguments2.getString("曲名")) == null) {
            string2 = "";
        }
        // The third to sixth arguments are, in order, pop, scoreEdit, "pending" and pop;
        // reordering them changes which action each screen event triggers.
        识别中页Kt.识别中Screen(string, string2, new AppNavigationKt$AppNavigation$4$16$1(this.$navController), new AppNavigationKt$AppNavigation$4$16$2(this.$navController), new AppNavigationKt$AppNavigation$4$16$3(this.$navController), new AppNavigationKt$AppNavigation$4$16$4(this.$navController), composer, 0);
    }
}
