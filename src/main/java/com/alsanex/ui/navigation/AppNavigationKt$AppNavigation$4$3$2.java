/*
 * Callback run when a piece is picked in the score library. It writes name, tempo, 拍号, 调号 and 单遍
 * into shared state, stores the score file, resets the three plan values, clears 本次结果 and opens
 * "practice". The practice destination reads these same holders when it composes, so every write
 * must happen before navigate.
 */
package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.本次结果;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function6;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$3$2 extends Lambda implements Function6 {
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

    public AppNavigationKt$AppNavigation$4$3$2(NavHostController $navController, MutableState<String> $pieceDelegate, MutableIntState $pieceTempoDelegate, MutableState<String> $piece拍号Delegate, MutableIntState $piece调号Delegate, MutableState<Boolean> $piece可只弹一遍Delegate, MutableState<String> $scoreFileDelegate, MutableIntState $计划段起Delegate, MutableIntState $计划段长Delegate, MutableIntState $计划步骤Delegate) {
        super(6);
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
    public Object invoke(Object name, Object file, Object tempo, Object 拍号, Object 调号, Object 单遍) {
        // Boxed arguments are cast back to String, Number and Boolean, and an argument of any
        // other type fails the cast.
        invoke((String) name, (String) file, ((Number) tempo).intValue(), (String) 拍号, ((Number) 调号).intValue(), ((Boolean) 单遍).booleanValue());
        return Unit.INSTANCE;
    }

    /**
     * Only name, file and 拍号 are checked for null, because tempo, 调号 and 单遍 are primitives.
     */
    public final void invoke(String name, String file, int tempo, String 拍号, int 调号, boolean 单遍) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(拍号, "\u62cd\u53f7");
        AppNavigationKt.AppNavigation$lambda$2(this.$pieceDelegate, name);
        AppNavigationKt.AppNavigation$lambda$8(this.$pieceTempoDelegate, tempo);
        AppNavigationKt.AppNavigation$lambda$14(this.$piece拍号Delegate, 拍号);
        AppNavigationKt.AppNavigation$lambda$17(this.$piece调号Delegate, 调号);
        AppNavigationKt.AppNavigation$lambda$11(this.$piece可只弹一遍Delegate, 单遍);
        MutableState<String> mutableState = this.$scoreFileDelegate;
        // An empty file is stored as "小星星.txt", the same default the practice destination applies
        // when it reads an empty value. A name such as "a.txt" is stored as given.
        if (file.length() == 0) {
            file = "小星星.txt";
        }
        AppNavigationKt.AppNavigation$lambda$5(mutableState, file);
        // Every library pick sets 计划段起, 计划段长 and 计划步骤 back to 0. This way segment and step values
        // from an earlier report action never reach this run.
        AppNavigationKt.AppNavigation$lambda$20(this.$计划段起Delegate, 0);
        AppNavigationKt.AppNavigation$lambda$26(this.$计划段长Delegate, 0);
        AppNavigationKt.AppNavigation$lambda$23(this.$计划步骤Delegate, 0);
        本次结果.INSTANCE.清空();
        // Plain navigate with no pop-up options keeps the library on the back stack, so the
        // practice back action returns to it.
        this.$navController.navigate("practice");
    }
}
