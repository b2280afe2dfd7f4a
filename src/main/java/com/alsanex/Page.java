/*
 * Shared helpers for pages built in code: a vertical root column with density-scaled padding, plus
 * button and label factories. Each factory creates its view from the parent's context, adds it to
 * that parent and returns it for later updates.
 */
package com.alsanex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代码搭出来的页面共用的几样：竖排的根（四周留白）、按钮和一行字。
 */
final class Page {

    private Page() {}

    static LinearLayout column(Activity a) {
        float d = a.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and multiplied by screen density, e.g. 20 dp at density 2.0 gives
        // 40 px.
        root.setPadding((int) (20 * d), (int) (24 * d), (int) (20 * d), (int) (20 * d));
        return root;
    }

    static Button button(ViewGroup parent, String text, View.OnClickListener listener) {
        Button b = new Button(parent.getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        parent.addView(b);
        return b;
    }

    static TextView label(ViewGroup parent, String text, float size) {
        TextView t = new TextView(parent.getContext());
        t.setText(text);
        t.setTextSize(size);
        parent.addView(t);
        return t;
    }
}
