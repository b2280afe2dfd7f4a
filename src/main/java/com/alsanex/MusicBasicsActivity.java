/*
 * Builds a menu page in code with three practice rows, and tapping a row starts the activity class
 * bound to that row. Rows go into the Page column in the order shown, and the theme bar is applied
 * only after setContentView.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** 音乐基础：一行一个练习（调音器、节拍器、跟谱唱），点一行打开它。 */
public class MusicBasicsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = Page.column(this);
        Page.label(root, "音乐基础", 22);
        row(root, "🎚 调音器：听音高准不准", TunerActivity.class);
        row(root, "🥁 节拍器：定速度跟拍子", MetronomeActivity.class);
        row(root, "🎤 跟谱唱：看谱唱出来", SingScoreActivity.class);
        setContentView(root);
        ThemeBar.apply(this);
    }

    private void row(LinearLayout root, String label, Class<?> target) {
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextSize(17);
        tv.setPadding(0, 18, 0, 18);
        // Each row's listener captures that row's own target class, so a tap opens only that row's
        // screen.
        tv.setOnClickListener(v -> onRowClick(this, label, target, v));
        root.addView(tv);
    }

    public static void onRowClick(MusicBasicsActivity a, String label, Class target, View v) {
        a.startActivity(new Intent(a, target));
    }
}
