/*
 * Builds a hub screen as a vertical column of three tappable cards, each holding a title and a
 * short note. Tapping a card starts the activity class passed to addCard, through an explicit
 * Intent.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 「我的硬件」：练伴硬件盒的入口，一张卡片一件事——连接盒子、给盒子配 WiFi、看盒子上的练习。
 */
public class HardwareHubActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = Page.column(this);
        Page.label(root, "我的硬件", 22);
        addCard(root, "🔗 连接硬件盒", "蓝牙找到盒子并联动", u76d2u5b50u8054u52a8Activity.class);
        addCard(root, "📶 给盒子配 WiFi", "让盒子连上家里的网络", WifiSetupActivity.class);
        addCard(root, "📋 盒子上的练习", "看盒子记下的练习", BoxPracticeInfoActivity.class);
        setContentView(root);
        ThemeBar.apply(this);
    }

    private void addCard(LinearLayout root, String name, String note, Class<?> target) {
        float d = getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        // The padding is 14 by 12 dp, converted to pixels with the screen density. At density 2.0
        // that gives 28 by 24 px.
        card.setPadding((int) (14 * d), (int) (12 * d), (int) (14 * d), (int) (12 * d));
        Page.label(card, name, 17);
        Page.label(card, note, 13);
        // The lambda captures target, so each card opens only its own screen. The clicked view is
        // passed along, but startCardActivity does not use it.
        card.setOnClickListener(v -> startCardActivity(this, target, v));
        root.addView(card);
    }

    /** 打开一张卡片对应的页面 */
    public static void startCardActivity(HardwareHubActivity hub, Class target, View v) {
        hub.startActivity(new Intent(hub, target));
    }
}
