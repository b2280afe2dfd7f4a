package com.alsanex.ui.navigation;

import com.alsanex.ui.screens.ReportScreenKt;
import com.alsanex.ui.screens.ResultStore;

import j1.i_2;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import l6.k_2;

import u4.h_2;
import androidx.navigation.NavHostController;

import x6.q_2;

import y6.j_2;

/**
 * Content of the report destination. It holds the controller and the plan delegates only so its
 * segment and step callbacks can start a new practice run.
 */
final class AppNavigationKt$AppNavigation$4$25 extends j_2 implements q_2 {
    final t1_2<String> $pieceDelegate;
    final NavHostController $navController;
    final r1_2 $计划段起Delegate;
    final r1_2 $计划段长Delegate;
    final r1_2 $计划步骤Delegate;

    public AppNavigationKt$AppNavigation$4$25(t1_2<String> $pieceDelegate, NavHostController $navController, r1_2 $计划段起Delegate, r1_2 $计划段长Delegate, r1_2 $计划步骤Delegate) {
        super(3);
        this.$pieceDelegate = $pieceDelegate;
        this.$navController = $navController;
        this.$计划段起Delegate = $计划段起Delegate;
        this.$计划段长Delegate = $计划段长Delegate;
        this.$计划步骤Delegate = $计划步骤Delegate;
    }

    @Override
    public Object invoke(Object entry, Object composer, Object changed) {
        invoke((h_2) entry, (i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(h_2 it, i_2 composer, int $changed) {
        y6.i_2.f(it, "it");
        // The title comes from ResultStore's 曲名 when get有真数据 is true. Otherwise it is the piece
        // delegate, or "小星星" when that is empty.
        String title = ResultStore.INSTANCE.get有真数据() ? ResultStore.INSTANCE.get曲名() : (AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate).length() == 0 ? "小星星" : AppNavigationKt.AppNavigation$lambda$1(this.$pieceDelegate));
        // Arguments are positional. The segment callback sits in the 11th slot and the step
        // callback in the 12th; swapping them changes which plan delegates get written.
        ReportScreenKt.ReportScreen(title, null, 0, null, null, null, new AppNavigationKt$AppNavigation$4$25$1(this.$navController), new AppNavigationKt$AppNavigation$4$25$2(this.$navController), null, null, new AppNavigationKt$AppNavigation$4$25$3(this.$navController, this.$计划段起Delegate, this.$计划段长Delegate), new AppNavigationKt$AppNavigation$4$25$4(this.$navController, this.$计划步骤Delegate), composer, 0, 0, 830);
    }
}
