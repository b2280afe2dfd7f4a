/*
 * Supplies destination content for the upload screen. It reads the Context from LocalContext
 * through the composer, which requires running inside a composition. It then asks UserManager for
 * the current role. The resulting teacher flag goes to 上传乐谱Screen and is also captured by the
 * callback that chooses between "pending" and "my_uploads". The other two callbacks pop the back
 * stack and navigate to the recognizing route.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.alsanex.UserManager;
import com.alsanex.ui.screens.上传乐谱页Kt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$13 extends Lambda implements Function3 {
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$13(NavHostController navController) {
        super(3);
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object entry, Object composer, Object flags) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int flags) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads runtime static state; the value is unused.
        // areEqual accepts a null role and treats it as not a teacher; only the exact string
        // "teacher" matches.
        boolean 是老师 = Intrinsics.areEqual(UserManager.getInstance((Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext())).getRole(), "teacher");
        // The same 是老师 value reaches both the screen and its callback, so within one composition
        // what the screen is told and where that callback navigates always agree.
        上传乐谱页Kt.上传乐谱Screen(new AppNavigationKt$AppNavigation$4$13$1(this.$navController), new AppNavigationKt$AppNavigation$4$13$2(是老师, this.$navController), 是老师, new AppNavigationKt$AppNavigation$4$13$3(this.$navController), composer, 0, 0);
    }
}
