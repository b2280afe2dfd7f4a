/*
 * Finish callback for the practice destination. It asks 挂起计划 for a plan matching 本次结果's 曲名 and
 * scores this step with 这一步的分. It then records the score through 计划记一遍 or shows a toast, and opens
 * "report" in every case.
 */
package com.alsanex.ui.navigation;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alsanex.ui.screens.挂起计划;
import com.alsanex.ui.screens.PracticePlanScreenKt;
import com.alsanex.ui.screens.本次结果;

import kotlin.Pair;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$4$2 extends Lambda implements Function0 {
    final Context $ctx;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$4$2(Context $ctx, NavHostController $navController) {
        super(0);
        this.$ctx = $ctx;
        this.$navController = $navController;
    }

    @Override
    public Object invoke() {
        finishPractice();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Runs when practice ends. A score is recorded only when 挂起计划.匹配 returns a positive id
     * for 本次结果's 曲名.
     */
    public final void finishPractice() {
        int plan = 挂起计划.INSTANCE.匹配(本次结果.INSTANCE.get曲名());
        if (plan > 0) {
            Pair it = PracticePlanScreenKt.这一步的分(本次结果.INSTANCE.get练习关(), 本次结果.INSTANCE.get分数(), 本次结果.INSTANCE.get维度());
            // Logged at error level under the PLANFLOW tag with the plan id, 关, total and pair,
            // whether or not the pair is null.
            Log.e("PLANFLOW", "练习结束 planId=" + plan + " 关=" + 本次结果.INSTANCE.get练习关() + " 总分=" + 本次结果.INSTANCE.get分数() + " 得分=" + it);
            if (it == null) {
                // Duration 1 is Toast.LENGTH_LONG, and nothing is recorded for this run.
                Toast.makeText(this.$ctx, "这一步这次没量出成绩（不评）—— 这一遍不记", 1).show();
            } else {
                PracticePlanScreenKt.计划记一遍(this.$ctx, plan, ((Number) it.getFirst()).intValue(), (String) it.getSecond());
            }
        }
        // Reached after both branches and also when plan is 0 or less, so the report always opens.
        this.$navController.navigate("report");
    }
}
