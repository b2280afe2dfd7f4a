/*
 * Composable body for the "practice" destination. On each composition it reads every shared state
 * holder, applies defaults and calls PracticeScreen with those values plus a back callback and a
 * finish callback. The library pick callback and the two report callbacks write these holders
 * before navigating here, so the values read are the ones just set.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.ui.screens.PracticeScreenKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$4 extends Lambda implements Function3 {
    final Context $ctx;
    final NavHostController $navController;
    final MutableState<String> $pieceDelegate;
    final MutableIntState $pieceTempoDelegate;
    final MutableState<String> $piece拍号Delegate;
    final MutableIntState $piece调号Delegate;
    final MutableState<Boolean> $piece可只弹一遍Delegate;
    final MutableState<String> $scoreFileDelegate;
    final MutableIntState $计划段起Delegate;
    final MutableIntState $计划步骤Delegate;
    final MutableIntState $计划段长Delegate;

    /**
     * Parameter order differs from field order, because 计划步骤 comes before 计划段长. Callers must pass
     * the states in this constructor order.
     */
    public AppNavigationKt$AppNavigation$4$4(MutableState<String> $pieceDelegate, MutableState<String> $scoreFileDelegate, MutableIntState $pieceTempoDelegate, MutableState<String> $piece拍号Delegate, MutableIntState $piece调号Delegate, MutableState<Boolean> $piece可只弹一遍Delegate, MutableIntState $计划段起Delegate, MutableIntState $计划步骤Delegate, MutableIntState $计划段长Delegate, NavHostController $navController, Context $ctx) {
        super(3);
        this.$pieceDelegate = $pieceDelegate;
        this.$scoreFileDelegate = $scoreFileDelegate;
        this.$pieceTempoDelegate = $pieceTempoDelegate;
        this.$piece拍号Delegate = $piece拍号Delegate;
        this.$piece调号Delegate = $piece调号Delegate;
        this.$piece可只弹一遍Delegate = $piece可只弹一遍Delegate;
        this.$计划段起Delegate = $计划段起Delegate;
        this.$计划步骤Delegate = $计划步骤Delegate;
        this.$计划段长Delegate = $计划段长Delegate;
        this.$navController = $navController;
        this.$ctx = $ctx;
    }

    @Override
    public Object invoke(Object entry, Object composer, Object changed) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int $changed) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        // Unlike the report title, this ignores 本次结果 and uses only the piece state. An empty name
        // gives "小星星", and any other name is used as it is.
        String title = AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate).length() == 0 ? "小星星" : AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate);
        // The score file gets the same empty check, so "" gives "小星星.txt".
        String scoreFile = AppNavigationKt.AppNavigation$lambda$4(this.$scoreFileDelegate).length() == 0 ? "小星星.txt" : AppNavigationKt.AppNavigation$lambda$4(this.$scoreFileDelegate);
        int bpm = AppNavigationKt.AppNavigation$lambda$7(this.$pieceTempoDelegate);
        String ts = AppNavigationKt.AppNavigation$lambda$13(this.$piece拍号Delegate);
        int key = AppNavigationKt.AppNavigation$lambda$16(this.$piece调号Delegate);
        boolean onceOnly = AppNavigationKt.AppNavigation$lambda$10(this.$piece可只弹一遍Delegate);
        // After a library pick, all three plan values read 0. After a report segment action, 计划段起
        // and 计划段长 hold the chosen start and length, and after a step action 计划步骤 holds the step.
        int segStart = AppNavigationKt.AppNavigation$lambda$19(this.$计划段起Delegate);
        int stage = AppNavigationKt.AppNavigation$lambda$22(this.$计划步骤Delegate);
        int segLen = AppNavigationKt.AppNavigation$lambda$25(this.$计划段长Delegate);
        // segStart and segLen are adjacent ints, so swapping them would still compile yet hand
        // PracticeScreen the wrong values. The finish callback gets ctx so it can show the toast
        // and record the plan step.
        PracticeScreenKt.PracticeScreen(stage, "练习中", title, 0, 0, false, new AppNavigationKt$AppNavigation$4$4$1(this.$navController), new AppNavigationKt$AppNavigation$4$4$2(this.$ctx, this.$navController), null, scoreFile, bpm, ts, key, segStart, segLen, onceOnly, 0, composer, 48, 0, 65848);
    }
}
