/*
 * Opens the report when a result exists and otherwise the scores list. It first tries to restore
 * the shared 本次结果 state from storage through the captured Context.
 */
package com.alsanex.ui.navigation;

import android.content.Context;
import android.util.Log;

import com.alsanex.ui.screens.本次结果;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$5 extends Lambda implements Function0 {
    final Context $ctx;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2$5(Context ctx, NavHostController navController) {
        super(0);
        $ctx = ctx;
        $navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        本次结果 result = 本次结果.INSTANCE;
        // Reload the last result from storage if nothing is in memory yet
        if (!result.get有真数据()) {
            result.从盘恢复($ctx);
        }
        // Logs after the restore attempt, so the flag and 曲名 shown are the values the branch below
        // uses.
        Log.w("引擎",
                "首页看报告 有真数据=" + result.get有真数据()
                + " 曲名=" + result.get曲名());
        NavHostController controller;
        String route;
        // The flag is re-read after restoring. If the restore found nothing, it stays false and
        // the user lands on "scores" instead of "report".
        if (result.get有真数据()) {
            controller = $navController;
            route = "report";
        } else {
            controller = $navController;
            route = "scores";
        }
        controller.navigate(route);
    }
}
