/*
 * Shows a static explanation screen built entirely in code: a vertical LinearLayout holds a bold
 * centered title, a multi-line description and a clickable back label. Sizes are given in dp and
 * converted to pixels through the screen density, colors come from UiColors, and ThemeBar.apply
 * runs once the layout is set as the content view.
 */
package com.alsanex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanex.ui.UiColors;

/**
 * 「盒子练习」说明页。
 * <p>
 * 把「盒子在家怎么用」三步讲清楚，并说明当前还没接通、先用手机练。
 */
public class BoxPracticeInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Density converts dp to pixels; at density 2.0, for example, the 20 dp padding becomes 40
        // px.
        float density = getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(UiColors.bg());
        int p = (int) (20 * density);
        // Top padding is 48 dp against 20 dp on the other sides, giving the title extra room above
        // it.
        layout.setPadding(p, (int) (48 * density), p, p);

        TextView title = new TextView(this);
        title.setText("🎹 盒子练习");
        title.setTextSize(20);
        title.setTextColor(UiColors.textPrimary());
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        TextView content = new TextView(this);
        content.setText(
                "盒子在家怎么用（三步）\n"
                + "\n"
                + "① App 发任务\n"
                + "　　老师/家长/你自己定：练哪首、练几遍、练哪几小节\n"
                + "\n"
                + "② 盒子执行陪练\n"
                + "　　盒子独立跑（手机可以不在场）：听你弹、逐音逐拍判对错、耳机给节拍、状态灯给对错\n"
                + "\n"
                + "③ 结果回到这里\n"
                + "　　练习报告与成长报告照常出现，家长/老师那边也能看到\n"
                + "\n"
                + "—— 当前状态 ——\n"
                + "盒子还在调试中，暂未接通。现在请先用手机练：\n"
                + "「📚 我的乐曲库」→ 点一首曲子上的「▶ 去练习」。\n"
                + "\n"
                + "（本页是说明页，不是功能页；盒子接通后这里会变成「开始盒子练习」。）");
        content.setTextSize(14);
        content.setTextColor(UiColors.textSecondary());
        // Adds 4 dp of extra spacing between lines while keeping the normal line-height multiplier
        // of 1.0.
        content.setLineSpacing(4 * density, 1.0f);
        content.setPadding(0, p, 0, 0);
        layout.addView(content);

        TextView back = new TextView(this);
        back.setText("← 返回");
        back.setTextSize(16);
        back.setTextColor(0xFFFF6B6B);
        back.setGravity(Gravity.CENTER);
        back.setPadding(0, (int) (28 * density), 0, 0);
        back.setClickable(true);
        // Tapping the label just finishes this activity, returning to the screen that started it.
        back.setOnClickListener(v -> finish());
        layout.addView(back);

        setContentView(layout);
        // Runs after setContentView, so the layout is already installed when it is applied.
        ThemeBar.apply(this);
    }
}
