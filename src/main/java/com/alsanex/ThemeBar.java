/*
 * Paints the status and navigation bars in the theme's background colour and sets the status bar
 * icon contrast to match.
 */
package com.alsanex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * 状态栏/导航栏跟随主题底色：深色 #0B0B14，浅色 #F7F7FA（浅色时状态栏图标变深色）。
 */
public final class ThemeBar {

    private ThemeBar() {}

    public static void apply(Activity activity) {
        // This reads the cached flag, so ThemeMode.init or setMode must run first.
        boolean dark = ThemeMode.isDark();
        int bg = Color.parseColor(dark ? "#0B0B14" : "#F7F7FA");
        activity.getWindow().setStatusBarColor(bg);
        activity.getWindow().setNavigationBarColor(bg);
        // Light status bar icons need API 23. Older devices only get the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
