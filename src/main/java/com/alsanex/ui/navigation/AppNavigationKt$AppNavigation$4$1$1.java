/*
 * Handles the two values chosen on the first-use screen. It stores them through 使用方式.INSTANCE
 * using the captured Context, then navigates to "home" with options that pop "mode_pick"
 * inclusively. The Context and NavHostController are fixed at construction and reused on every
 * call.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.使用方式;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$1$1 extends Lambda implements Function2 {
    final Context $ctx;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$1$1(Context context, NavHostController navController) {
        super(2);
        this.$ctx = context;
        this.$navController = navController;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object mode, Object base) {
        // Both arguments are cast to String; any other type fails with ClassCastException before
        // anything is saved.
        invoke((String) mode, (String) base);
        return Unit.INSTANCE;
    }

    public final void invoke(String 模式, String 基础) {
        // Both null checks run before either value is stored, so a null in either argument means
        // nothing is written.
        Intrinsics.checkNotNullParameter(模式, "模式");
        Intrinsics.checkNotNullParameter(基础, "基础");
        使用方式 usageModePrefs = 使用方式.INSTANCE;
        // Both saves are issued before navigate is called.
        usageModePrefs.存(this.$ctx, 模式);
        usageModePrefs.存基础(this.$ctx, 基础);
        this.$navController.navigate("home", AppNavigationKt$AppNavigation$4$1$1$1.INSTANCE);
    }
}
