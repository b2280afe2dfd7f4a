/*
 * Two-int callback handed to the report screen for practising a segment. It clears 本次结果, stores
 * start and len in the 计划段起 and 计划段长 states, then opens "practice" with the report popped off the
 * back stack.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.本次结果;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$25$3 extends Lambda implements Function2 {
    final NavHostController $navController;
    final MutableIntState $计划段起Delegate;
    final MutableIntState $计划段长Delegate;

    public AppNavigationKt$AppNavigation$4$25$3(NavHostController $navController, MutableIntState $计划段起Delegate, MutableIntState $计划段长Delegate) {
        super(2);
        this.$navController = $navController;
        this.$计划段起Delegate = $计划段起Delegate;
        this.$计划段长Delegate = $计划段长Delegate;
    }

    @Override
    public Object invoke(Object start, Object len) {
        // Both arguments arrive boxed as Number and are unboxed with intValue before the typed
        // overload runs.
        invoke(((Number) start).intValue(), ((Number) len).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The states are written before navigate, so the practice destination reads the new values
     * when it composes. For example, start 4 and len 2 make the segment values 4 and 2, while 计划步骤
     * keeps its old value because it is not captured here.
     */
    public final void invoke(int start, int len) {
        本次结果.INSTANCE.清空();
        AppNavigationKt.AppNavigation$lambda$20(this.$计划段起Delegate, start);
        AppNavigationKt.AppNavigation$lambda$26(this.$计划段长Delegate, len);
        this.$navController.navigate("practice", AppNavigationKt$AppNavigation$4$25$3$1.INSTANCE);
    }
}
