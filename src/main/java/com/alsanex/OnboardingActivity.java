/*
 * Shows a three-page intro and records completion in private shared preferences, so isFirstLaunch
 * returns false afterwards. The single next button steps the page index and redraws the title,
 * body and counter. On the last page that button, like the skip button, calls done, which saves
 * the flag, opens the main activity and finishes this one.
 */
package com.alsanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 新手引导：第一次打开时翻几页说明，看完或跳过就记下来，回到主页；以后不再出现。
 */
public class OnboardingActivity extends AppCompatActivity {

    private static final String PREFS = "onboarding";
    private static final String KEY_DONE = "done";
    /**
     * Each row is one page: index 0 is the title and index 1 is the body text.
     */
    private static final String[][] PAGES = {
            {"选一首曲子", "曲库里挑一首，或上传自己的谱"},
            {"开口就练", "打开麦克风演奏或演唱，逐小节听出音准和节奏"},
            {"看报告、定计划", "每次练完有报告；定个计划，到点提醒你"},
    };

    private int page;
    private TextView tvTitle, tvText;
    private Button next;

    /** 还没看过引导（第一次打开） */
    public static boolean isFirstLaunch(Context ctx) {
        // A missing preference counts as not done, so a fresh install reports a first launch.
        return !ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DONE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (24 * d), (int) (48 * d), (int) (24 * d), (int) (24 * d));
        tvTitle = new TextView(this);
        tvTitle.setTextSize(24);
        root.addView(tvTitle);
        tvText = new TextView(this);
        tvText.setTextSize(16);
        tvText.setPadding(0, (int) (12 * d), 0, (int) (24 * d));
        root.addView(tvText);
        next = new Button(this);
        next.setOnClickListener(v -> {
            // page stays within 0..PAGES.length-1 because it only increments while it is below the
            // last index.
            if (page < PAGES.length - 1) {
                page++;
                showPage();
            } else {
                done();
            }
        });
        root.addView(next);
        Page.button(root, "跳过", v -> done());
        setContentView(root);
        ThemeBar.apply(this);
        showPage();
    }

    private void showPage() {
        tvTitle.setText(PAGES[page][0]);
        // The counter is one-based, e.g. page 0 of 3 shows "1 / 3".
        tvText.setText(PAGES[page][1] + "\n\n" + (page + 1) + " / " + PAGES.length);
        next.setText(page < PAGES.length - 1 ? "下一页" : "开始使用");
    }

    private void done() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_DONE, true).apply();
        startActivity(new Intent().setClassName(this, "com.alsanex.MainActivity"));
        finish();
    }
}
