/*
 * Composable body for the "report" destination. It picks a title, then calls ReportScreen with
 * back and retry actions plus two plan callbacks built from the state holders captured here. Those
 * holders are the same instances the practice destination reads, so a write from a report callback
 * changes the next practice run.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.ReportScreenKt;
import com.alsanex.ui.screens.本次结果;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$25 extends Lambda implements Function3 {
    final MutableState<String> $pieceDelegate;
    final NavHostController $navController;
    final MutableIntState $计划段起Delegate;
    final MutableIntState $计划段长Delegate;
    final MutableIntState $计划步骤Delegate;

    public AppNavigationKt$AppNavigation$4$25(MutableState<String> $pieceDelegate, NavHostController $navController, MutableIntState $计划段起Delegate, MutableIntState $计划段长Delegate, MutableIntState $计划步骤Delegate) {
        super(3);
        this.$pieceDelegate = $pieceDelegate;
        this.$navController = $navController;
        this.$计划段起Delegate = $计划段起Delegate;
        this.$计划段长Delegate = $计划段长Delegate;
        this.$计划步骤Delegate = $计划步骤Delegate;
    }

    @Override
    public Object invoke(Object entry, Object composer, Object changed) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int $changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The title comes from 本次结果's 曲名 when get有真数据 is true. Otherwise it is the piece
        // delegate, or "小星星" when that is empty.
        String title = 本次结果.INSTANCE.get有真数据() ? 本次结果.INSTANCE.get曲名() : (AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate).length() == 0 ? "小星星" : AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate));
        // ResultBackAction and RetryPracticeAction receive only the controller. The segment
        // callback gets the 计划段起 and 计划段长 states and the step callback gets 计划步骤, so each one
        // writes only its own part of the plan before navigating.
        ReportScreenKt.ReportScreen(title, null, 0, null, null, null, new ResultBackAction(this.$navController), new RetryPracticeAction(this.$navController), null, null, new AppNavigationKt$AppNavigation$4$25$3(this.$navController, this.$计划段起Delegate, this.$计划段长Delegate), new AppNavigationKt$AppNavigation$4$25$4(this.$navController, this.$计划步骤Delegate), composer, 0, 0, 830);
    }
}
