/*
 * Builds the legacy home screen as one column of text rows, each bound to a Runnable that runs
 * when the row is tapped. Each static open method launches a single screen from the given
 * HomeActivity with an explicit Intent.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 旧版首页：一张卡片一个入口——自学、调音器、我的硬件、曲库、独立练习、节拍器、录参考、计划、练习报告。
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = Page.column(this);
        Page.label(root, "练伴", 22);
        String[] first = {"📖 五步自学", "🎚 调音器", "📶 我的硬件", "🎼 曲库"};
        // The first four rows get a HomeActionRunnable and the last five a HomeActivityRunnable.
        // Each one is built with the row's position in its own array, so both counts start again
        // at 0. Inserting or reordering a label shifts the index passed by every later row in that
        // array.
        for (int i = 0; i < first.length; i++) card(root, first[i], new HomeActionRunnable(this, i));
        String[] more = {"🎯 独立练习", "🥁 节拍器", "🎙 录参考", "📅 练习计划", "📊 练习报告"};
        for (int i = 0; i < more.length; i++) card(root, more[i], new HomeActivityRunnable(this, i));
        setContentView(root);
        ThemeBar.apply(this);
    }

    private void card(LinearLayout root, String name, Runnable action) {
        TextView tv = new TextView(this);
        tv.setText(name);
        tv.setTextSize(18);
        // This padding is in raw pixels and is not scaled by screen density, unlike the dp-based
        // padding used elsewhere.
        tv.setPadding(0, 18, 0, 18);
        tv.setOnClickListener(v -> runOnCardClick(v, action));
        root.addView(tv);
    }

    /**
     * The tapped view is ignored. The Runnable chosen when the row was built decides what happens.
     */
    public static void runOnCardClick(View v, Runnable action) {
        action.run();
    }

    public static void openSelfStudy(HomeActivity a) {
        a.startActivity(new Intent(a, SelfStudyActivity.class));
    }

    public static void openTuner(HomeActivity a) {
        a.startActivity(new Intent(a, TunerActivity.class));
    }

    public static void openHardwareHub(HomeActivity a) {
        a.startActivity(new Intent(a, HardwareHubActivity.class));
    }

    public static void openScoreLibrary(HomeActivity a) {
        a.startActivity(new Intent(a, ScoreLibraryActivity.class));
    }

    public static void openIndependentPractice(HomeActivity a) {
        a.startActivity(new Intent(a, IndependentPracticeActivity.class));
    }

    public static void openMetronome(HomeActivity a) {
        a.startActivity(new Intent(a, MetronomeActivity.class));
    }

    public static void openRecordRef(HomeActivity a) {
        a.startActivity(new Intent(a, RecordRefActivity.class));
    }

    public static void openPlanList(HomeActivity a) {
        a.startActivity(new Intent(a, PlanListActivity.class));
    }

    public static void openEvaluationReport(HomeActivity a) {
        a.startActivity(new Intent(a, EvaluationReportActivity.class));
    }
}
