/*
 * Composable body for the score library destination. It gives ScoreLibraryScreen three callbacks:
 * back pops the controller, the pick callback receives the controller and all nine captured state
 * holders, and upload opens "upload". The holders are shared with the practice and report
 * destinations, so the pick callback's writes are what practice later reads.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.ScoreLibraryScreenKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$3 extends Lambda implements Function3 {
    /**
     * Fields are fixed at construction. This class only forwards them and never reads or writes
     * the states itself.
     */
    final NavHostController $navController;
    final MutableState<String> $pieceDelegate;
    final MutableIntState $pieceTempoDelegate;
    final MutableState<String> $piece拍号Delegate;
    final MutableIntState $piece调号Delegate;
    final MutableState<Boolean> $piece可只弹一遍Delegate;
    final MutableState<String> $scoreFileDelegate;
    final MutableIntState $计划段起Delegate;
    final MutableIntState $计划段长Delegate;
    final MutableIntState $计划步骤Delegate;

    public AppNavigationKt$AppNavigation$4$3(NavHostController $navController, MutableState<String> $pieceDelegate, MutableIntState $pieceTempoDelegate, MutableState<String> $piece拍号Delegate, MutableIntState $piece调号Delegate, MutableState<Boolean> $piece可只弹一遍Delegate, MutableState<String> $scoreFileDelegate, MutableIntState $计划段起Delegate, MutableIntState $计划段长Delegate, MutableIntState $计划步骤Delegate) {
        super(3);
        this.$navController = $navController;
        this.$pieceDelegate = $pieceDelegate;
        this.$pieceTempoDelegate = $pieceTempoDelegate;
        this.$piece拍号Delegate = $piece拍号Delegate;
        this.$piece调号Delegate = $piece调号Delegate;
        this.$piece可只弹一遍Delegate = $piece可只弹一遍Delegate;
        this.$scoreFileDelegate = $scoreFileDelegate;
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
        // The back stack entry is only checked for null and is not read.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        // The callbacks are created anew on each composition, and each one holds the same
        // controller and state references. No state value is read at this point.
        ScoreLibraryScreenKt.ScoreLibraryScreen(new AppNavigationKt$AppNavigation$4$3$1(this.$navController), new AppNavigationKt$AppNavigation$4$3$2(this.$navController, this.$pieceDelegate, this.$pieceTempoDelegate, this.$piece拍号Delegate, this.$piece调号Delegate, this.$piece可只弹一遍Delegate, this.$scoreFileDelegate, this.$计划段起Delegate, this.$计划段长Delegate, this.$计划步骤Delegate), new AppNavigationKt$AppNavigation$4$3$3(this.$navController), composer, 0, 0);
    }
}
