/*
 * One-int callback given to the report screen for practising a step. It clears 本次结果, stores step
 * in the 计划步骤 state and opens "practice" with the report popped inclusively.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.本次结果;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$25$4 extends Lambda implements Function1 {
    final NavHostController $navController;
    final MutableIntState $计划步骤Delegate;

    public AppNavigationKt$AppNavigation$4$25$4(NavHostController $navController, MutableIntState $计划步骤Delegate) {
        super(1);
        this.$navController = $navController;
        this.$计划步骤Delegate = $计划步骤Delegate;
    }

    @Override
    public Object invoke(Object step) {
        invoke(((Number) step).intValue());
        return Unit.INSTANCE;
    }

    /**
     * 计划段起 and 计划段长 are not captured here, so they keep whatever values they last held when
     * practice starts.
     */
    public final void invoke(int step) {
        本次结果.INSTANCE.清空();
        AppNavigationKt.AppNavigation$lambda$23(this.$计划步骤Delegate, step);
        this.$navController.navigate("practice", AppNavigationKt$AppNavigation$4$25$4$1.INSTANCE);
    }
}
